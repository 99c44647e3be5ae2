/*
 * Starts the native baresip library and the audio bridge for a TeliodroidService, using a
 * configuration from account provisioning. The service is taken from the provisioning task. The
 * order matters: the library object is stored on the app before init, DNS and config are loaded
 * before start, and the audio thread and source are created last. The native audio side receives
 * those objects, and the service reuses them for later start and stop calls.
 */
package no.dorvinix.teliodroid.services;

import android.os.Build;

import no.dorvinix.jni.AndroidAudio;
import no.dorvinix.jni.AndroidCam;
import no.dorvinix.jni.Baresip2JNILib;
import no.dorvinix.jni.VideoRenderer;
import no.dorvinix.teliodroid.audio.AudioSource;
import no.dorvinix.teliodroid.audio.AudioThread;
import no.dorvinix.teliodroid.util.NetworkUtil;

final class LibraryStarter implements Runnable {

    private AccountChangeTask provisioner = null;
    private String config = "";

    LibraryStarter(AccountChangeTask provisioner, String config) {
      this.provisioner = provisioner;
      this.config = config;
    }

    @Override
    public final void run() {

      // The service is read through the task's field, so the task must be holding a live service
      // when run() starts.
      TeliodroidService service = provisioner.service;

      Baresip2JNILib baresip = new Baresip2JNILib();
      service.app.setBaresip(baresip);
      AndroidCam.onCreate(service.app);
      VideoRenderer.onInit(service.app);
      // Spaces become underscores so each value stays one token. A manufacturer "Foo Bar" with
      // model "X 1" gives "Foo_Bar/X_1".
      String os = Build.VERSION.RELEASE.replace(" ", "_");
      String model = Build.MANUFACTURER.replace(" ", "_")+"/"+Build.MODEL.replace(" ", "_");
      baresip.init(os, model);
      
      String dnsServer = NetworkUtil.getDnsServer();
      baresip.dnssrvAdd(dnsServer);
      baresip.config(config);
      baresip.start(service);
      
      // These objects are stored on the service, whose audioAdjustVolume, setSpeaker and
      // startAudio skip or pass them while they are still null.
      service.audioThread = new AudioThread();
      service.audioSource = new AudioSource();

      AndroidAudio.nativeInit(service.audioThread, service.audioSource);
    }
  }
