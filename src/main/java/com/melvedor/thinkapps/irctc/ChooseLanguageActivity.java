package com.melvedor.thinkapps.irctc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvedor.thinkapps.irctc.helpers.Helpers;

/**
 * Opened by LogoActivity while no language is stored. The language popup stores "chosen_language",
 * applies it and starts the home screen, finishing this one. If the popup is dismissed instead,
 * the button on this screen shows it again.
 */
public class ChooseLanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        showLanguagePopup();
    }

    public void onClickChooseLanguage(View view) {
        showLanguagePopup();
    }

    private void showLanguagePopup() {
        Helpers.showLanguageSelectPopup(this, IRCTCHomeActivity.class);
    }
}
