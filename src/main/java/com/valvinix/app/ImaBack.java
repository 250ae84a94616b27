package com.valvinix.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This is the activity to choose the background.
 * It gives the possibility to set a default picture or choose a picture from the gallery app.
 * The setting of the picture can be long, so it is done in a separate thread and the user is
 *     prompted to wait until the process ends.
 * @see MainActivity
 ******************/
public class ImaBack extends ActionBarActivity {

    int numB = 11, pictureRes;
    int[] resID = new int[numB];
    ImageButton[] thumbButtons = new ImageButton[numB];
    /**
     * One entry fewer than the buttons, because button 0 opens the gallery instead of setting a
     * bundled picture.
     */
    int[] backgroundResIds = new int[numB-1];
    static Bitmap bm;
    SharedPreferences Pref;
    SharedPreferences.Editor prefsEditor;
    ImageView back;
    private static String filename = "7sfondo.png";
    TextView chooseView;
    private static final int REQUEST_CODE = 1;
    Thread saveThread;
    ProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Depends on the revision of Android (newer ones use the light theme of Holo).
        if (MainActivity.vers <= 13) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        } else {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        setContentView(R.layout.activity_ima_back);

        //Access the shared preferences to find which background was set before.
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = Pref.edit();

        back = (ImageView)findViewById(R.id.sfondo);
        pictureRes = R.raw.sfondo1;

        //Define the thread that is used later to scale and save the image.
        saveThread = new Thread(new Runnable() {
            public void run() {
                setImage(bm); //Save the picture.
                runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                }
            });
            } });

        //Set the background considering what is in the shared preferences (if was an R.id or uri).
        if(Pref.getBoolean("CT", true)){
            // CT defaults to true, so the first launch shows sfondo1.
            back.setImageResource(R.raw.sfondo1);
        } else {
            // A pictureRes of 0 marks that the current picture is the saved file; any other value
            // is a raw resource id.
            pictureRes = 0;
            try {
                // If no path is stored or the Uri cannot be shown, the bundled default is used
                // instead, and is the picture that confirming saves.
                Uri ima = Uri.parse(Pref.getString("File", null));
                back.setImageURI(ima);
            } catch (Exception e) {
                back.setImageResource(R.raw.sfondo1);
                pictureRes = R.raw.sfondo1;
            }
        }

        //Initialize the arrays of buttons and background images.
        resID[0]= R.id.imageButton1;
        resID[1]= R.id.imageButton2;
        resID[2]= R.id.imageButton3;
        resID[3]= R.id.imageButton4;
        resID[4]= R.id.imageButton5;
        resID[5]= R.id.imageButton6;
        resID[6]= R.id.imageButton7;
        resID[7]= R.id.imageButton8;
        resID[8]= R.id.imageButton9;
        resID[9]= R.id.imageButton10;
        resID[10]= R.id.imageButton11;
        backgroundResIds[0]= R.raw.sfondo1;
        backgroundResIds[1]= R.raw.sfondo2;
        backgroundResIds[2]= R.raw.sfondo3;
        backgroundResIds[3]= R.raw.sfondo10;
        backgroundResIds[4]= R.raw.sfondo5;
        backgroundResIds[5]= R.raw.sfondo6;
        backgroundResIds[6]= R.raw.sfondo7;
        backgroundResIds[7]= R.raw.sfondo8;
        backgroundResIds[8]= R.raw.sfondo9;
        backgroundResIds[9]= R.raw.sfondo4;

        //Set the listeners.
        chooseView = (TextView) findViewById(R.id.scegli);
        chooseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CT becomes false even for a bundled picture, because every confirmed choice is
                // saved as a file and read back through the File path.
                prefsEditor.putBoolean("CT", false);
                prefsEditor.commit();
                // With pictureRes 0 the stored file is decoded again, so confirming without a new
                // choice saves the current picture once more.
                if (pictureRes == 0) {
                    bm = BitmapFactory.decodeFile(Pref.getString("File", null));
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), pictureRes);
                }

                // progress must be assigned before saveThread.start(), because the worker dismisses
                // it when it is done.
                progress = ProgressDialog.show(ImaBack.this, "Loading image", "Please wait a few seconds..", true);
                // saveThread is a single Thread, and Java starts a Thread only once; setImage ends
                // with finish(), so one save per opening of this activity.
                saveThread.start();
            }
        });

        // The loop runs from 1 to numB and fills slots 0 to numB-1 of thumbButtons.
        for (int i = 1; i <= numB; i++)
            thumbButtons[i - 1] = (ImageButton) findViewById(resID[i-1]);

        //Define the button listeners.
        button();
    }//Create method.


    /******************
     * Save the chosen picture in the device memory.
     * @param picture The picture.
     ******************/
    public void setImage(Bitmap picture) {
        //Read the screen size, depending on the Android version.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width, height;
        if (MainActivity.vers < 13) {
            width = display.getWidth();
            height = display.getHeight();

        } else {
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        int bw = picture.getWidth();
        int bh = picture.getHeight();

        float escala;

        //Set the image to fit the screen. Take the larger of the two axis scale factors.
        if (( (float) width / bw) > ( (float) height / bh)) {
            escala = ((float) width / bw);
        } else {
            escala = ( (float) height / bh);
        }
        // The larger factor makes the picture cover the whole screen, cropping the other axis. A
        // 540x720 picture on a 1080x1920 screen gives 2.0 and about 2.67, so it becomes 1440x1920.
        Matrix m = new Matrix();
        m.postScale(escala, escala);

        //Scale the image to cover the screen.
        bm = Bitmap.createBitmap(bm, 0, 0, bw, bh, m, false);

        //Save the picture in the app folder.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getFilesDir().getPath() + filename);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            Log.i("Try", "FileError?1");
            e.printStackTrace();
        } finally {
            try{
                // The path is stored even when compress failed. If the stream never opened, out is
                // null, close() throws, and CT is set back to true so the default picture is used.
                prefsEditor.putString("File", (getFilesDir().getPath() + filename));
                prefsEditor.commit();
                out.close();
            } catch(Throwable ignore) {
                prefsEditor.putBoolean("CT", true);
                prefsEditor.commit();
                Log.i("Try", "FileError?2");
            }
        }
        progress.dismiss();
        finish();
    }//SetImage method.


    /******************
     * Reference for the different listener used for each of the buttons. Set the listener of
     * each button with the right action for changing the background.
     ******************/
    private void button() {
        //Initial cell, gallery.
        thumbButtons[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               pickImage(v);
            }
        });
        //First predefined background.
        thumbButtons[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[0]);
                pictureRes = backgroundResIds[0];
            }
        });
        thumbButtons[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[1]);
                pictureRes = backgroundResIds[1];
            }
        });
        thumbButtons[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                back.setImageResource(backgroundResIds[2]);
                pictureRes = backgroundResIds[2];
            }
        });
        thumbButtons[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Buttons 4 to 8 use the array index equal to their own, but button 9 takes index
                // 3 and button 10 takes index 9, so reordering either array changes which picture
                // a thumbnail sets.
                back.setImageResource(backgroundResIds[4]);
                pictureRes = backgroundResIds[4];
            }
        });
        thumbButtons[5].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[5]);
                pictureRes = backgroundResIds[5];
            }
        });
        thumbButtons[6].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[6]);
                pictureRes = backgroundResIds[6];
            }
        });
        thumbButtons[7].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[7]);
                pictureRes = backgroundResIds[7];
            }
        });
        thumbButtons[8].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[8]);
                pictureRes = backgroundResIds[8];
            }
        });
        thumbButtons[9].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[3]);
                pictureRes = backgroundResIds[3];
            }
        });
        thumbButtons[10].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back.setImageResource(backgroundResIds[9]);
                pictureRes = backgroundResIds[9];
            }
        });
    }//Buttons method.


    /******************
     * Call for the gallery, the user should select one image.
     ******************/
    public void pickImage(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Only content that can be opened as a stream is offered, because decodeUri reads it
        // through a file descriptor.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE);
    }//PickImage method.


    /******************
     * When returning to the activity the image is decoded as a bitmap and then scaled and saved
     * in a separate thread.
     ******************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check if it was a result from the call of gallery.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // decodeUri fills the static bm that the worker reads, so it has to run before
                // saveThread.start(). A picture that cannot be read leaves bm null and CT
                // unchanged.
                decodeUri(data.getData());
                if (bm == null) throw new FileNotFoundException("ImageNotSet");
                prefsEditor.putBoolean("CT", false);
                prefsEditor.commit();
                progress = ProgressDialog.show(ImaBack.this, "Loading image", "Please wait a few seconds..", true);
                saveThread.start();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "ImageNotSet", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached for any other request code, or for any result that is not RESULT_OK,
            // including a cancelled pick.
            Toast.makeText(this, "NoImageSelect", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }//ActivityReturn method.


    /******************
     * This method is used for decoding the uri provided by the gallery app.
     * It creates a Bitmap from the received Uri.
     * @param uri Is the Uri that needs to decode.
     ******************/
    public void decodeUri(Uri uri) {
        ParcelFileDescriptor parcelFD = null;
        bm = null;
        try {
            parcelFD = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor imageSource = parcelFD.getFileDescriptor();

            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass only reads the picture size into o and returns no bitmap.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(imageSource, null, o);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The size is halved while the picture still covers the screen on both axes, so a
            // large photo is not decoded at full resolution.
            DisplayMetrics screen = getResources().getDisplayMetrics();
            o2.inSampleSize = 1;
            while (o.outWidth / (o2.inSampleSize * 2) >= screen.widthPixels
                    && o.outHeight / (o2.inSampleSize * 2) >= screen.heightPixels)
                o2.inSampleSize *= 2;
            // If opening the descriptor or decoding fails, bm stays null.
            bm = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (parcelFD != null)
                try {
                    parcelFD.close();
                } catch (IOException e) {
                }
        }
    }//DecodeURI method.
}
