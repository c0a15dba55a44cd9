package cz.dorvezo.softphone.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.app.Activity;
import cz.dorvezo.forms.activity.SipLogActivity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.wizard.WizardActivity;

/**
 * The launcher: the home screen tabs held by a TabFragmentHandler, one tab's fragment shown at a
 * time.
 */
public class HomeActivity extends Activity implements TabLayout.OnTabSelectedListener {
    private static final String STATE_TABS = "tabs";

    private TabFragmentHandler mTabFragmentHandler;
    private TabLayout mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mTabs = findViewById(R.id.home_tabs);

        TabOrder tabOrder = new TabOrder();
        mTabFragmentHandler = savedInstanceState != null
                ? savedInstanceState.getParcelable(STATE_TABS) : new TabFragmentHandler();
        // Fragments the fragment manager restored are handed to the handler, which reuses them
        // by tag.
        for (Tab tab : tabOrder) {
            androidx.fragment.app.Fragment restored = getSupportFragmentManager().findFragmentByTag(tab.tag);
            if (restored instanceof HomeFragment) {
                mTabFragmentHandler.addTabFragment((HomeFragment) restored);
            }
        }
        mTabFragmentHandler.createTabs(tabOrder);

        for (Tab tab : tabOrder) {
            mTabs.addTab(mTabs.newTab().setText(tab.label), false);
        }
        mTabs.addOnTabSelectedListener(this);
        int position = Math.max(mTabFragmentHandler.getPreviousPosition(), 0);
        mTabFragmentHandler.resetPreviousPosition();
        mTabs.selectTab(mTabs.getTabAt(position));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        HomeFragment fragment = mTabFragmentHandler.getTabFragment(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.Fragment current = fragmentManager.findFragmentById(R.id.home_container);
        if (current != fragment) {
            fragmentManager.beginTransaction()
                    .replace(R.id.home_container, fragment, fragment.getFragmentTag())
                    .commitNow();
        }
        mTabFragmentHandler.onPageSelected(position);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTabFragmentHandler.onSelected();
    }

    @Override
    protected void onPause() {
        mTabFragmentHandler.onDeselected();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (mTabFragmentHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_account_wizard) {
            startActivity(new Intent(this, WizardActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_sip_log) {
            startActivity(new Intent(this, SipLogActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_TABS, mTabFragmentHandler);
    }
}
