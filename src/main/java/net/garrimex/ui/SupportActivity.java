package net.garrimex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.garrimex.settings.LocaleManager;
import net.garrimex.ui.conversation.ElvaFragment;
import net.garrimex.ui.conversation.IntentUrlFragment;
import net.garrimex.ui.dialog2.FragmentHelper;
import net.garrimex.ui.faq.QuestionContentFragment;

/**
 * The SDK's activity: hosts FaqHostFragment with the Intent's extras as its arguments, in the
 * SDK's language.
 */
public class SupportActivity extends AppCompatActivity {
    private FaqHostFragment host;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (FaqHostFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (host == null) {
            host = new FaqHostFragment();
            host.setArguments(getIntent().getExtras());
            // As the primary navigation fragment, its screens' back stack takes Back first.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, host)
                    .setPrimaryNavigationFragment(host).commit();
        }
    }

    /** Web pages go back in their history and the bot chat may ask first; then the screen closes. */
    @Override
    public void onBackPressed() {
        Fragment top = FragmentHelper.getTopFragment(host.getChildManager());
        boolean leave = true;
        if (top instanceof IntentUrlFragment) {
            leave = ((IntentUrlFragment) top).handleBackPressed();
        } else if (top instanceof ElvaFragment) {
            leave = ((ElvaFragment) top).handleBackPressed();
        } else if (top instanceof QuestionContentFragment) {
            leave = ((QuestionContentFragment) top).handleBackPressed();
        }
        if (leave) {
            super.onBackPressed();
        }
    }

    /** Results of pickers started by the activity itself go to the top screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment top = FragmentHelper.getTopFragment(host.getChildManager());
        if (top != null && (requestCode >> 16) == 0) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }
}
