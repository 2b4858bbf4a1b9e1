/*
 * Shows one seat-map picture chosen by name. It reads the "title" and "image_name" extras from the
 * launching intent, puts the title in the header text, and resolves the name to a drawable
 * resource for the image view.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IRCTCSeatMapResultActivity extends IRCTCBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irctcseat_map_result);

        Intent intent = getIntent();

        if(intent.hasExtra("title")){
            TextView titleTextView = (TextView) findViewById(R.id.txtview_seatmap_title);
            titleTextView.setText(intent.getStringExtra("title"));
        }

        if(intent.hasExtra("image_name")){
            String imageName = intent.getStringExtra("image_name");
            try{
                // Looks up the drawable by its resource name in the app package, for example
                // "two_s" from the seat list. Any exception is printed and the image is left
                // unset.
                int resId = getResources().getIdentifier(imageName, "drawable", "com.melvedor.thinkapps.irctc");
                ImageView imageView = (ImageView)findViewById(R.id.imgview_seatmap_detail);
                imageView.setImageResource(resId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onClickgoHome(View view){
        finish();
        // Uses the same back animation pair as onBackPressed.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



}
