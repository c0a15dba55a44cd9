/*
 * Keeps the ordered list of home-screen tab fragments and the index of the tab currently shown,
 * and passes selection, deselection and back presses on to that fragment. createTabs builds the
 * list from a TabOrder. When a fragment with the tab's tag is already in the list it is reused;
 * otherwise one is built by the factory or, if the tab has a configured URL, as a browser
 * fragment. Only the selected index is written to a Parcel, so a restored handler has an empty
 * list until createTabs or addTabFragment runs. The selection callbacks expect a fragment at the
 * stored index.
 */
package cz.dorvezo.softphone.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.Log;
import cz.dorvezo.softphone.browser.BrowserFragment;
import cz.dorvezo.softphone.contact.ContactsFragment;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.history.fragment.BaseHistoryFragment;
import cz.dorvezo.softphone.keypad.KeypadFragment;
import cz.dorvezo.softphone.message.MessagesFragment;
import cz.dorvezo.softphone.quickdial.QuickDialFragment;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.util.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class TabFragmentHandler implements Parcelable {

    private static final Log LOG = new Log(TabFragmentHandler.class);

    public static final Parcelable.Creator<TabFragmentHandler> CREATOR = new Parcelable.Creator<TabFragmentHandler>() {
        @Override
        public TabFragmentHandler createFromParcel(Parcel in) {
            return new TabFragmentHandler(in);
        }

        @Override
        public TabFragmentHandler[] newArray(int size) {
            return new TabFragmentHandler[size];
        }
    };

    private final List<HomeFragment> mFragments = new ArrayList<>();
    private final TabFragmentFactory mTabFragmentFactory = new TabFragmentFactory();

    /**
     * Index of the selected tab, or -1 when none is selected. It is the only state saved in the
     * Parcel.
     */
    private int mPreviousPosition  = -1;

    public TabFragmentHandler() {
    }

    /**
     * Restores only the selected index; the fragment list stays empty until it is rebuilt.
     */
    protected TabFragmentHandler(Parcel in) {
        mPreviousPosition = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPreviousPosition);
    }

    /**
     * Looks up by tag first so rebuilt tabs keep their existing fragment instances. A newly built
     * fragment is only returned here; createTabs is what puts it in the list.
     */
    public HomeFragment getFragment(Tab tab, String url) {
        for (HomeFragment fragment : mFragments) {
            if (fragment.getFragmentTag().equals(tab.tag)) {
                return fragment;
            }
        }
        HomeFragment tabFragment;
        // An empty or null URL selects the tab's own fragment. Any other URL gives a browser
        // fragment, e.g. CONTACTS with a contacts URL configured becomes a BrowserFragment
        // carrying the contacts tag.
        if (TextUtils.isEmpty(url)) {
            tabFragment = mTabFragmentFactory.getTabFragment(tab);
        } else {
            tabFragment = Utils.createBrowserFragment(url);
        }
        tabFragment.setFragmentTag(tab.tag);
        return tabFragment;
    }

    /**
     * Only quick dial, history and contacts can be replaced by a configured URL. Every other tab
     * gets an empty string, which getFragment treats as no URL.
     */
    private String getTabUrl(Tab tab) {
        switch (tab) {
            case QUICK_DIAL:
                return SoftphoneGuiContext.instance().quickdialTabUrl.get();
            case HISTORY:
                return SoftphoneGuiContext.instance().historyTabUrl.get();
            case CONTACTS:
                return SoftphoneGuiContext.instance().contactsTabUrl.get();
            default:
                return "";
        }
    }

    public void createTabs(@NonNull TabOrder tabOrder) {
        // The new list is built before mFragments is cleared so getFragment can still find and
        // reuse the current fragments. Fragments whose tab is missing from the order are dropped.
        List<HomeFragment> fragments = tabOrder.stream().
                map(tab -> getFragment(tab, getTabUrl(tab))).
                collect(Collectors.toList());

        mFragments.clear();
        mFragments.addAll(fragments);
    }

    private List<HomeFragment> getTabFragments() {
        return mFragments;
    }

    public int getTabFragmentsCount() {
        return mFragments.size();
    }

    public void removeTabFragment(HomeFragment fragment) {
        mFragments.remove(fragment);
    }

    public void addTabFragment(HomeFragment fragment) {
        addTabFragment(mFragments.size(), fragment);
    }

    /**
     * Accepts only the listed fragment kinds, and only fragments not already in the list. Anything
     * else is logged and skipped. The index must lie in 0..size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addTabFragment(int index, HomeFragment fragment) {
        if (!mFragments.contains(fragment)
                && (fragment instanceof QuickDialFragment
                || fragment instanceof BaseHistoryFragment
                || fragment instanceof KeypadFragment
                || fragment instanceof ContactsFragment
                || fragment instanceof MessagesFragment
                || fragment instanceof BrowserFragment
                || fragment instanceof ConferencingFragment
        )) {
            mFragments.add(index, fragment);
        } else {
            LOG.warning("Unexpected fragment: %s", Types.getClass(fragment));
        }
    }

    @Nullable
    public HomeFragment getTabFragment(int pos) {
        // Any out-of-range position, including the -1 "none" value, yields null.
        if (pos < 0 || pos >= mFragments.size())
            return null;

        return mFragments.get(pos);
    }

    public void updateFragmentsOrder(TabOrder tabOrder, String restrictions) {
        // Restrictions are applied to the order first so the rebuilt list reflects them.
        tabOrder.updateTabOrder(restrictions);
        createTabs(tabOrder);
    }

    public void updatePreviousPosition(int position) {
        // The bound check uses the stored index, not the argument. Example: stored 4 with 3 tabs
        // gives 2, the last index; stored 1 takes the new position as given.
        mPreviousPosition = mPreviousPosition >= getTabFragments().size() ? (getTabFragments().size() - 1) : position;
    }

    public int getPreviousPosition() {
        return mPreviousPosition;
    }

    public void resetPreviousPosition() {
        mPreviousPosition = -1;
    }

    public boolean isPositionSameAsPrevious(int position) {
        return mPreviousPosition == position;
    }

    public void onPageSelected(int position) {
        // The old tab is deselected before the new one is selected, so two tabs are never selected
        // at once. An out-of-range position makes getTabFragment return null and the call throw
        // NullPointerException.
        if (mPreviousPosition >= 0)
            getTabFragment(mPreviousPosition).onDeselected();

        getTabFragment(position).onSelected();
        mPreviousPosition = position;
    }

    public boolean onBackPressed() {
        // With no selected tab this returns false. Otherwise it returns true only when the
        // selected fragment did not consume the press.
        if (mPreviousPosition < 0) {
            return false;
        }

        HomeFragment homeFragment = getTabFragment(mPreviousPosition);
        return !homeFragment.onBackPressed();
    }

    public void onDeselected() {
        // Deselects the current tab without clearing the stored index, so onSelected can later
        // reselect the same tab.
        if (mPreviousPosition >= 0)
            getTabFragment(mPreviousPosition).onDeselected();
    }

    public void onSelected() {
        if (mPreviousPosition >= 0)
            getTabFragment(mPreviousPosition).onSelected();
    }

    public int getFragmentPos(HomeFragment fragment) {
        return mFragments.indexOf(fragment);
    }

    public <T extends HomeFragment> T findTabFragment(Class<T> fragmentClass) {
        // Matches subclasses too via isInstance. Returns the first match in tab order, or null.
        Optional<T> aTabFragment = mFragments.stream().
                filter(fragmentClass::isInstance).
                map(fragmentClass::cast).
                findFirst();

        return aTabFragment.orElse(null);
    }
}
