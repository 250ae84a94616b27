/*
 * Settings screen for the knock feature. It shows and changes the knock count stored under "type"
 * (2 to 9 from this screen, default 2). It also opens a dialog that leads to the Color or ImaBack
 * activity for choosing a background, and it opens an advanced screen. The knock count is picked
 * from a context menu on the type button; the chosen title maps to a number that setType commits
 * and shows on the button. render previews the saved background, either the color under "Color" or
 * the picture under "File". It runs on creation and on every resume, so changes made in the other
 * screens appear on return.
 */
package com.valvinix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Setting extends Activity {
    Button typeButton, backgroundButton, advanceButton, colorButton, pictureButton;
    Intent colorIntent, imageBackIntent;
    int type;
    SharedPreferences Pref;
    SharedPreferences.Editor prefsEditor;
    Dialog setdiag;
    AdView adView;
    AdRequest adRequestS;
    ImageView renderView, backgroundView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // The theme is set before setContentView so the layout is inflated with it; a vers below
        // 13 gets the translucent theme, anything else gets Holo Light without an action bar.
        if (MainActivity.vers < 13) setTheme(android.R.style.Theme_Translucent);
        else setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        colorIntent = new Intent(this, Color.class);
        imageBackIntent = new Intent(this, ImaBack.class);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting);
        renderView = (ImageView) findViewById(R.id.render);
        backgroundView = (ImageView) findViewById(R.id.rback);
        adView = (AdView) this.findViewById(R.id.SettingKnock);
        adRequestS = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequestS);
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is created here and reused by every later setType call.
        prefsEditor = Pref.edit();
        // The default 2 matches the smallest menu choice and is the same default Test reads when
        // nothing is saved.
        type = Pref.getInt("type", 2);
        typeButton = (Button) findViewById(R.id.type);
        backgroundButton = (Button) findViewById(R.id.backSet);
        advanceButton = (Button) findViewById(R.id.adv);
        if (MainActivity.vers > 14) {
            typeButton.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_light);
            backgroundButton.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_light);
            advanceButton.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_light);
        }
        typeButton.setText("SelectYourKnock (" + type + ")");
        // Registering is needed so that openContextMenu in the click handler shows the items from
        // onCreateContextMenu on a plain click.
        registerForContextMenu(typeButton);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(typeButton);
            }
        });
        backgroundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        advanceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A vers under 14 opens AdvancePre; 14 and above opens Advance.
                if (MainActivity.vers < 14) {
                    startActivity(new Intent(getApplicationContext(), AdvancePre.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), Advance.class));
                }
            }
        });
        render();
    }

    /**
     * Builds a new dialog on each call and stores it in setdiag. The two button handlers read
     * setdiag to cancel the dialog after starting the Color or ImaBack activity.
     */
    public void dialog() {
        setdiag = new Dialog(this);
        setdiag.setContentView(R.layout.backdiag);
        setdiag.setTitle("SelectBackground");
        setdiag.setCancelable(true);
        colorButton = (Button) setdiag.findViewById(R.id.color);
        pictureButton = (Button) setdiag.findViewById(R.id.sBack);
        if (MainActivity.vers > 14) {
            colorButton.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_light);
            pictureButton.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_light);
        }
        colorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(colorIntent);
                setdiag.cancel();
            }
        });
        pictureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(imageBackIntent);
                setdiag.cancel();
            }
        });
        setdiag.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("SelectYourKnock");
        // Every item uses the button's id as its item id, so onContextItemSelected tells them
        // apart by title text alone; renaming an item here needs the same change there.
        menu.add(0, v.getId(), 0, "TwoKnock");
        menu.add(0, v.getId(), 0, "ThreeKnock");
        menu.add(0, v.getId(), 0, "FourKnock");
        menu.add(0, v.getId(), 0, "FiveKnock");
        menu.add(0, v.getId(), 0, "SixKnock");
        menu.add(0, v.getId(), 0, "SevenKnock");
        menu.add(0, v.getId(), 0, "EightKnock");
        menu.add(0, v.getId(), 0, "NineKnock");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For example, the "SixKnock" title maps to setType(6); an unmatched title returns false
        // so the selection can be handled elsewhere.
        if (item.getTitle().equals("TwoKnock")) setType(2);
        else if (item.getTitle().equals("ThreeKnock")) setType(3);
        else if (item.getTitle().equals("FourKnock")) setType(4);
        else if (item.getTitle().equals("FiveKnock")) setType(5);
        else if (item.getTitle().equals("SixKnock")) setType(6);
        else if (item.getTitle().equals("SevenKnock")) setType(7);
        else if (item.getTitle().equals("EightKnock")) setType(8);
        else if (item.getTitle().equals("NineKnock")) setType(9);
        else return false;
        return true;
    }

    public void setType(int i) {
        // Reuses the editor created in onCreate; commit writes synchronously before the field and
        // the label are updated.
        prefsEditor.putInt("type", i);
        prefsEditor.commit();
        type = i;
        typeButton.setText("SelectYourKnock (" + type + ")");
    }

    public void render() {
        // "CT" defaults to true, so with nothing saved the preview is a black color background.
        if (Pref.getBoolean("CT", true)) {
            renderView.setBackgroundColor(Pref.getInt("Color", android.graphics.Color.BLACK));
        } else {
            // ImaBack.bm is a static bitmap shared with ImaBack; the file path under "File" is
            // decoded only when it is null, so a bitmap already held there is reused.
            if (ImaBack.bm == null)
                ImaBack.bm = BitmapFactory.decodeFile(Pref.getString("File", null));
            try {
                renderView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                backgroundView.setVisibility(View.INVISIBLE);
                backgroundView.setImageBitmap(ImaBack.bm);
                backgroundView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                renderView.setBackgroundColor(Pref.getInt("Color", android.graphics.Color.BLACK));
                Log.i("Try", "RenderError");
            }
        }
    }

    @Override
    public void onResume() {
        Log.i("Try", "OnResume");
        super.onResume();
        // Also runs right after onCreate, which has already rendered once.
        render();
    }

    @Override
    public void onPause() {
        Log.i("Try", "OnPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i("Try", "OnDestroySetting");
        super.onDestroy();
    }
}
