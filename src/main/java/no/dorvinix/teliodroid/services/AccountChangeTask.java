/*
 * Runnable that applies a change of SIP accounts for the service. It first checks connectivity,
 * then provisions the given accounts and publishes the resulting number and domain to the app and
 * in an ACCOUNT_CHANGE broadcast. It then posts library startup to the main handler. With no
 * usable network it reports PROVISION_FAIL_RETRY and stops there.
 */
package no.dorvinix.teliodroid.services;

import android.content.Intent;

import java.util.HashMap;

import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.ContactLoader;
import no.dorvinix.teliodroid.util.NetworkUtil;

final class AccountChangeTask implements Runnable {
	final TeliodroidService service;
	
	private HashMap accounts;
	
	AccountChangeTask(TeliodroidService service, HashMap changedAccounts) {
		this.service = service;
		accounts = changedAccounts;
	}

	@Override
	public final void run() {
		// Without 3G use only Wi-Fi counts, with 3G any connection does
		if (((!service.preferences.isUse3g()) && (!NetworkUtil.isWifiConnected()))
				|| ((service.preferences.isUse3g()) && (!NetworkUtil.isAnyConnected()))) {
			service.app.setProvisionStatus(CallState.PROVISION_FAIL_RETRY);
			service.stateIntent.putExtra("STATE",
					CallState.PROVISION_FAIL_RETRY.toString());
			service.sendBroadcast(service.stateIntent);
			return;
		}
		
		// The returned string is parsed so that index 0 holds the account number and index 1 the
		// SIP domain.
		String sipAcc = service.provisionAndNotify(accounts);
		
		String[] accInfo = TeliodroidService.parseSipAccount(sipAcc);
		
		// An unparsable or empty account ends the run silently: no broadcast, no library start and
		// no contact sync.
		if (accInfo == null || accInfo[0] == null || accInfo[0].length() <= 0)
			return;
		Intent changeIntent = new Intent("ACCOUNT_CHANGE");
		changeIntent.putExtra("account", accInfo[0]);
		service.app.setActiveNumber(accInfo[0]);
		service.app.setSipDomain(accInfo[1]);
		service.sendBroadcast(changeIntent);
		// LibraryStarter gets the raw sipAcc string and runs on the thread of mainHandler, not on
		// this one.
		service.mainHandler.post(new LibraryStarter(this, sipAcc));
		// Only the STANDALONE_APP flavor skips C2DM registration and the contact sync and photo load.
		if(!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP")) {
			TeliodroidService.registerC2dm();
			ContactLoader localContactLoader = new ContactLoader(service);
			localContactLoader.syncContacts();
			localContactLoader.loadPhotos();
		}
	}
}
