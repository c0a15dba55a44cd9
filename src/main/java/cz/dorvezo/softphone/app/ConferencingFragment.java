package cz.dorvezo.softphone.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import kotlin.Unit;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.data.FieldChange;
import cz.dorvezo.softphone.chime.fragment.ChimeHistoryFragment;
import cz.dorvezo.softphone.chime.fragment.ChimeHomeFragment;
import cz.dorvezo.softphone.chime.fragment.ChimeMeetingsFragment;
import cz.dorvezo.softphone.chime.fragment.ChimeRecordingsFragment;
import cz.dorvezo.softphone.chime.fragment.ChimeSettingsFragment;
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler;
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface;
import cz.dorvezo.softphone.chime.mvxview.ChimeFragmentViewMvx;
import cz.dorvezo.softphone.chime.mvxview.ChimeFragmentViewMvxImpl;

/**
 * The meetings tab: a bottom navigation whose selected item's fragment fills the container.
 */
public class ConferencingFragment extends HomeFragment implements ChimeFragmentViewMvx.Listener,
        MeetingActionInterface {
    private ChimeFragmentViewMvx mViewMvx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mViewMvx = new ChimeFragmentViewMvxImpl(inflater, container);
        mViewMvx.registerListener(this);
        return mViewMvx.getRootView();
    }

    @Override
    public void onNavigationItemSelected(int itemId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_view);
        if (itemId == R.id.home && !(fragment instanceof ChimeHomeFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_view, new ChimeHomeFragment()).commit();
        } else if (itemId == R.id.meetings && !(fragment instanceof ChimeMeetingsFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_view, new ChimeMeetingsFragment()).commit();
        } else if (itemId == R.id.history && !(fragment instanceof ChimeHistoryFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_view, new ChimeHistoryFragment()).commit();
        } else if (itemId == R.id.recordings && !(fragment instanceof ChimeRecordingsFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_view, new ChimeRecordingsFragment()).commit();
        } else if (itemId == R.id.settings && !(fragment instanceof ChimeSettingsFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_view, new ChimeSettingsFragment()).commit();
        }
    }

    /** The settings' changes to the meetings account are saved through the meeting service. */
    @Override
    public void onAccountUpdateRequest(String id, long version, List<FieldChange> changes) {
        ChimeMeetingHandler.getInstance().updateAccount(id, version, changes, (account, info) -> Unit.INSTANCE);
    }

    @Override
    public void onCancelClicked() {
        onNavigationItemSelected(R.id.home);
    }
}
