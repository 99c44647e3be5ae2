/*
 * Calls lib.startBaremain with the service on a separate thread once start() runs; both references
 * are fixed at construction.
 */
package no.dorvinix.jni;

import no.dorvinix.teliodroid.services.TeliodroidService;

final class BaremainThread extends Thread {
	private Baresip2JNILib lib;
	private TeliodroidService service;

	BaremainThread(Baresip2JNILib lib, TeliodroidService service) {
		super();
		this.lib = lib;
		this.service = service;
	}

	@Override
	public final void run() {
		lib.startBaremain(service);
	}
}
