/*
 * Robolectric tests of the Setting activity. Each test builds a fresh activity, clicks one row or
 * drives billing, then checks the started intents, the latest toast and the default shared
 * preferences. The BillingProcessor reached by reflection owns nothing and never calls its
 * handler, so the tests play a purchase by calling the handler directly, and play a restore by
 * filling ownedProducts.
 */
package com.example.talsazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.zennofen.other.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	Setting setting;

	@Before
	public void open() {
		// setup() takes the activity through create, start and resume, so the rows exist and their
		// click listeners are set before any test clicks.
		setting = Robolectric.buildActivity(Setting.class).setup().get();
	}

	@Test
	public void contactUsOpensTheMailComposerWithTheAppNameAsSubject() {
		setting.findViewById(R.id.laycontactus).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(ContactUs.class.getName(), started.getComponent().getClassName());

		// ContactUs is built from the captured intent and is expected to fire the mail intent and
		// finish during its own setup.
		ContactUs contactUs = Robolectric.buildActivity(ContactUs.class, started).setup().get();
		Intent mail = shadowOf(contactUs).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertEquals(setting.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(contactUs.isFinishing());
	}

	@Test
	public void tellAFriendSharesTheStoreLinkOfTheApp() {
		setting.findViewById(R.id.laytellfrnd).performClick();
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// Only the suffix is checked, so any store host in front of the package id passes.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zennofen.other"));
	}

	@Test
	public void aReportedPurchaseIsRecorded() {
		assertFalse(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("full_purchase", false));
		// Gets the handler that the activity registered with its processor. Calling
		// onProductPurchased then stands in for a completed store purchase.
		BillingProcessor billing = ReflectionHelpers.getField(setting, "bp");
		BillingProcessor.IBillingHandler handler = ReflectionHelpers.getField(billing, "handler");
		handler.onProductPurchased("full_purchase");
		assertEquals("Purchased Successfull", ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("full_purchase", false));
	}

	@Test
	public void theRestoreRowRecordsEveryOwnedProductAndToastsOnlyWhenAnyIsOwned() {
		setting.findViewById(R.id.layrespur).performClick();
		// With nothing owned, the click must write no preference key at all and show no toast.
		// Checking the map size also catches stray keys.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(setting).getAll().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		BillingProcessor billing = ReflectionHelpers.getField(setting, "bp");
		// listOwnedProducts returns a copy of this list, so the ids added here are exactly what
		// the second click restores.
		ReflectionHelpers.<List<String>>getField(billing, "ownedProducts").addAll(Arrays.asList("remove_ads", "full_purchase"));
		setting.findViewById(R.id.layrespur).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("remove_ads", false));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(setting).getBoolean("full_purchase", false));
		assertEquals("Restore Successfull.", ShadowToast.getTextOfLatestToast());
	}
}
