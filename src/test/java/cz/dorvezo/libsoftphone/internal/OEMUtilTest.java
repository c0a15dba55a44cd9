/*
 * Checks how the call-integration verdict depends on the device maker set through ShadowBuild.
 * Some makers give CI_SUPPORTED and one gives CI_UNSUPPORTED. Another maker gives
 * CI_BY_USER_CONFIRMATION while a SIM is ready and CI_UNSUPPORTED once the SIM is absent.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.runner.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OEMUtilTest {
    @Test
    public void callIntegrationDependsOnTheMaker() throws Exception {
        AppRunner.startLauncher();
        ShadowBuild.setManufacturer("Google");
        // The later checks use considerCISupport after the maker changes; because the answer
        // changes with each new maker, the answer given earlier by considerCISupportNow is not
        // reused.
        assertEquals(OEMUtil.CI_SUPPORTED, OEMUtil.considerCISupportNow());
        ShadowBuild.setManufacturer("CUBOT");
        assertEquals(OEMUtil.CI_UNSUPPORTED, OEMUtil.considerCISupport());
        ShadowBuild.setManufacturer("samsung");
        assertEquals(OEMUtil.CI_SUPPORTED, OEMUtil.considerCISupport());
        // Xiaomi without a MIUI version counts as unmodified.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(OEMUtil.CI_SUPPORTED, OEMUtil.considerCISupport());
    }

    @Test
    public void bbkPhonesAskTheUserOnlyWithASim() throws Exception {
        AppRunner.startLauncher();
        ShadowBuild.setManufacturer("vivo");
        // SIM state is read through the telephony manager obtained from AndroidUtil, so the shadow
        // of that same manager is the one changed.
        shadowOf(AndroidUtil.getTelephonyManager()).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(OEMUtil.CI_BY_USER_CONFIRMATION, OEMUtil.considerCISupportNow());
        shadowOf(AndroidUtil.getTelephonyManager()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(OEMUtil.CI_UNSUPPORTED, OEMUtil.considerCISupportNow());
    }
}
