/*
 * Robolectric tests of the premium state as seen through MainActivity: the buy banner, the
 * IS_PREMIUM flag on the conversion intent, the store page the download button opens, and the
 * watermark on converted pages. Ownership is set through BillingClient's static OWNED_SKUS, which
 * outlives a single test, so clearOwned empties it after each one. The pt-rBR case checks that no
 * billing is set up there and premium is always on.
 */
package com.lannotro.conversor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.common.billing.Skus;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @After
    public void clearOwned() {
        BillingClient.OWNED_SKUS.clear();
    }

    public static boolean isPremium(MainActivity activity) {
        // Reads the flag off the intent the activity would send to the service; a missing extra
        // counts as not premium.
        return activity.buildServiceIntent(new Bundle()).getBooleanExtra("IS_PREMIUM", false);
    }

    public static String storePage(MainActivity activity) {
        activity.findViewById(R.id.btnBaixar).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        return store.getData().toString();
    }

    @Test
    public void unpaidShowsTheBannerAndABuyLeavesItUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = activity.findViewById(R.id.llcomprar);
        assertEquals(View.VISIBLE, banner.getVisibility());

        final List<String> launched = new ArrayList<>();
        // Swapped in after setup, so the banner's click goes through a client that records each
        // launched id before running the usual flow.
        activity.billingManager.billingClient = new BillingClient(activity.billingManager) {
            @Override
            public int launchBillingFlow(Activity from, SkuDetails details) {
                launched.add(details.getSku());
                return super.launchBillingFlow(from, details);
            }
        };
        ((ViewGroup) banner).getChildAt(0).performClick();

        // Exactly one launch, for the premium id, so its details were loaded during setup.
        assertEquals(Collections.singletonList(Skus.premium()), launched);

        // Starting the flow alone does not make the app premium.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(isPremium(activity));
        assertTrue(storePage(activity).endsWith("?id=com.example.vendas.global"));
    }

    @Test
    public void ownedPremiumHidesTheBannerOnResumeAndDropsTheWatermark() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View banner = controller.get().findViewById(R.id.llcomprar);
        assertEquals(View.VISIBLE, banner.getVisibility());

        BillingClient.OWNED_SKUS.add(Skus.premium());
        // Only the pause and resume happen between adding the id and the checks, so resuming must
        // query purchases again.
        controller.pause().resume();

        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(isPremium(controller.get()));

        // The PDF goes straight to handleIntentData, skipping the picker.
        controller.get().handleIntentData(new Intent().setData(ConvertTest.makePdf()));
        ConvertTest.runStartedService();
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        ConvertTest.assertPages(view.getParcelableArrayListExtra(Intent.EXTRA_STREAM), false);
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void brazilHasNoBillingAndIsAlwaysPremium() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No billing manager is created for this locale.
        assertNull(activity.billingManager);
        assertEquals(View.GONE, activity.findViewById(R.id.llcomprar).getVisibility());
        assertTrue(isPremium(activity));
        assertTrue(storePage(activity).endsWith("?id=com.example.vendas"));
    }
}
