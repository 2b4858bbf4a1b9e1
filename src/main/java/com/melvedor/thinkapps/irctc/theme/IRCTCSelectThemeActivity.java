/*
 * Lets the user pick a screen background from a fixed list of drawable resources shown in a grid,
 * and returns the choice to the calling activity. onCreate builds the list and finds the index of
 * the theme currently stored by Helpers. The inner adapter and the Done handler share that index
 * through selectedPos. Tapping a cell updates the index, previews the background on the root
 * layout and redraws the check marks. Done returns the drawable id only when the remote review
 * flag is on or this version has been rated; otherwise it shows a rate popup instead.
 */
package com.melvedor.thinkapps.irctc.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvedor.thinkapps.irctc.IRCTCBaseActivity;
import com.melvedor.thinkapps.irctc.IRCTCDialogResponse;
import com.melvedor.thinkapps.irctc.R;
import com.melvedor.thinkapps.irctc.firebase.FirebaseRemoteConfigManager;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.icrctgridmenu.SquaredImageView;
import com.melvedor.thinkapps.irctc.rate.IRCTCRate;

import java.util.ArrayList;

public class IRCTCSelectThemeActivity extends IRCTCBaseActivity {

    /**
     * Index into themes, not a resource id; it stays 0 (main_bg) when the stored theme is not in
     * the list.
     */
    private int selectedPos = 0;
    ArrayList<Integer> themes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcselect_theme);

        int themeInfo = Helpers.getThemeInfo();

        GridView gview = (GridView) findViewById(R.id.gridview_theme);

        themes = new ArrayList<>();
        themes.add(R.drawable.main_bg);
        themes.add(R.drawable.bg1);
        themes.add(R.drawable.bg2);
        themes.add(R.drawable.bg3);
        themes.add(R.drawable.bg4);
        themes.add(R.drawable.bg5);
        themes.add(R.drawable.bg6);

        // Matches the stored drawable id against the list, so a stored R.drawable.bg3 gives
        // selectedPos 3.
        for (int i = 0; i < themes.size(); i++) {
            if (themeInfo == themes.get(i)) {
                selectedPos = i;
                break;
            }
        }

        gview.setAdapter(new GridThemeAdapter(this, R.layout.layout_theme_cell, themes));
    }

    public void onClickDone(View v)
    {
        // When neither condition holds, the activity stays open and no result is set, so the user
        // must press Done again after rating.
        if(FirebaseRemoteConfigManager.getFirebaseRemoteConfigValue("isAppInReview").asBoolean() || IRCTCRate.getInstance(getApplicationContext()).ratedThisVersion() == true) {

            Intent returnIntent = new Intent();
            // The extra carries the drawable resource id itself, so the caller can apply it
            // without this list.
            returnIntent.putExtra("theme",themes.get(selectedPos));
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
        else {
            Helpers.showRateusPopup(IRCTCSelectThemeActivity.this, new IRCTCDialogResponse() {
                @Override
                public void okResponse() {
                    // Marks the version as rated before opening the store, which lets the next
                    // Done tap pass the check above.
                    IRCTCRate.getInstance(getApplicationContext()).setRatedThisVersion(true);
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
            });
        }

    }
    /**
     * Binds each drawable id to a grid cell and reads and writes the enclosing activity's
     * selectedPos directly.
     */
    public class GridThemeAdapter extends ArrayAdapter<Integer> {

        private Context mContext = null;
        private ArrayList<Integer> arrayThemes;


        public GridThemeAdapter(Context context, int resource, ArrayList<Integer> objects) {
            super(context, resource, objects);
            mContext = context;
            arrayThemes = objects;
        }

        @Override
        public int getCount() {
            return arrayThemes.size();
        }

        @Override
        public Integer getItem(int position) {
            return arrayThemes.get(position);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only new cells are inflated, here without
            // attaching them to the grid.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_theme_cell, null, false);
            }
            int resID = getItem(position);
            SquaredImageView imgView = (SquaredImageView) convertView.findViewById(R.id.theme_grid_icon);
            imgView.setImageResource(resID);

            ImageView chkbox = (ImageView) convertView.findViewById(R.id.imgview_check);
            // Every bind recomputes the icon, so a recycled cell never keeps a stale check mark.
            if(selectedPos == position) {
                chkbox.setImageResource(R.drawable.circle_check);
            } else {
                chkbox.setImageResource(R.drawable.circle_uncheck);
            }

            // The listener is replaced on every bind, so a recycled cell reacts with its new
            // position.
            final int currentPos = position;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected theme again falls back to the default one
                    if(selectedPos == currentPos)
                        selectedPos = 0;
                    else
                        selectedPos = currentPos;

                    // Previews the choice at once; notifyDataSetChanged then rebinds the visible
                    // cells so that only the new selection shows a check.
                    findViewById(R.id.root_layout).setBackgroundResource(arrayThemes.get(selectedPos));
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
