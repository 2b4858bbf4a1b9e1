/*
 * Lists news and notifications from the notifications node of Firebase Realtime Database and keeps
 * them in step with additions and edits while the screen is alive. Opening the screen clears the
 * stored badge count and the launcher badge. A child listener appends each entry to two parallel
 * lists, keys and data, and the adapter draws from the data list; an edit finds its row by key.
 * Tapping a row with a non-blank URL opens it in IRCTCNotifDetailViewActivity.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.models.IRCTCNewsData;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class IRCTCNotifViewActivity extends IRCTCBaseActivity {

    private DatabaseReference databaseReference;
    /**
     * The adapter holds this same list, so adding here and notifying is enough to show new rows.
     */
    private ArrayList<IRCTCNewsData> arrayNotifs = new ArrayList<>();
    private NotifItemsAdapter adapter = null;
    /**
     * Database keys in the same order as arrayNotifs; both are appended together, so an index in
     * one is the matching row in the other.
     */
    private List<String> mNotifIds =  new ArrayList<>();
    private ChildEventListener mChildEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcnotif_view);

        // Opening the list clears both the saved badge counter and the launcher icon badge.
        StorageHelper.setIntObject("badge_count", 0);
        ShortcutBadger.with(getApplicationContext()).count(0);
        ShortcutBadger.with(getApplicationContext()).remove();

        databaseReference = FirebaseDatabase.getInstance().getReference().child("notifications");
        ListView notifListView = (ListView) findViewById(R.id.listview_notif);

        adapter = new NotifItemsAdapter(this,R.layout.layout_notif_cells,arrayNotifs);
        notifListView.setAdapter(adapter);
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                IRCTCNewsData irctcOperatedNotif = dataSnapshot.getValue(IRCTCNewsData.class);
                // Key and data are appended in the same step to keep the two lists aligned.
                mNotifIds.add(dataSnapshot.getKey());
                arrayNotifs.add(irctcOperatedNotif);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                IRCTCNewsData irctcOperatedNotif = dataSnapshot.getValue(IRCTCNewsData.class);

                String notifKey = dataSnapshot.getKey();

                // A key not seen by onChildAdded gives -1, and the change is ignored.
                int notifIndex = mNotifIds.indexOf(notifKey);
                if (notifIndex > -1) {
                    // Replace with the new data
                    arrayNotifs.set(notifIndex, irctcOperatedNotif);

                    // Update the list
                    adapter.notifyDataSetChanged();

                }
            }

            // Removed or moved entries stay on screen until the screen is opened again.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(IRCTCNotifViewActivity.this, "Failed to load news and notifications.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        // Firebase calls onChildAdded for each existing child and then for each new one, so this
        // also performs the initial load.
        databaseReference.addChildEventListener(mChildEventListener);

        setupScreen(this);

        finishScreenSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops callbacks into an adapter whose screen is gone.
        databaseReference.removeEventListener(mChildEventListener);
        super.onDestroy();
    }

    public void onClickgoHome(View view){
        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public void onClickHelp(View view){
        showHelp();
    }

    private void showHelp(){
        String msg = "Get the complete the list of all News and Notifications!";
        Helpers.showMessageDialog(this, msg);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the screen; home is then started explicitly, so back always lands
        // on the home screen.
        super.onBackPressed();

        Intent homeIntent = new Intent(this, IRCTCHomeActivity.class);
        startActivity(homeIntent);
        this.finish();

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public class NotifItemsAdapter extends ArrayAdapter<IRCTCNewsData> {

        Context context = null;
        ArrayList<IRCTCNewsData> newsItems = null;

        public NotifItemsAdapter(Context context, int resourceId, ArrayList<IRCTCNewsData> objects) {
            super(context, resourceId, objects);

            this.context = context;
            this.newsItems = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused; only the text and the click handler are rebound.
            if(convertView == null){
                convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_notif_cells, null);
            }

            final IRCTCNewsData newsItem = newsItems.get(position);

            TextView textView = (TextView) convertView.findViewById(R.id.txtview_notif);
            textView.setText(newsItem.getMessage());

            // A new listener is set on each bind, so the captured newsItem always matches the
            // row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlString = newsItem.getUrl();

                    // Rows with a missing or blank URL do nothing when tapped; no title extra is
                    // sent, so the detail screen leaves its header text unchanged.
                    if(urlString != null && !urlString.trim().isEmpty()){
                        Intent nextIntent = new Intent(IRCTCNotifViewActivity.this,IRCTCNotifDetailViewActivity.class);
                        nextIntent.putExtra("url", urlString);
                        startActivity(nextIntent);

                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            });

            return convertView;
        }
    }
}
