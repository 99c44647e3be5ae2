/*
 * Asks whether to call a number through the app's SIP call screen or through the phone's own
 * dialer, and closes itself after starting either one. The number and video choice come from the
 * launching intent in onCreate and are used later by onClick.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.Strings;

public class ConfirmCallActivity extends Activity implements View.OnClickListener
{
	@SuppressWarnings("unused")
	private static final String TAG = ConfirmCallActivity.class.getName();

    private String number;
    private boolean useVideo;

	@Override
	public void onClick(final View v)
	{
		// Clicks on any other view do nothing.
		if (v.getId() == Ids.sipCallButton)
		{
			Intent i = new Intent(this, CallActivity.class);
			i.putExtra("number", this.number);
			i.putExtra("video", this.useVideo);
			i.setAction("no.dorvinix.NEW_OUTGOING_SIP_CALL");
			startActivity(i);
			this.finish();
		}
		else if (v.getId() == Ids.phoneCallButton)
		{
			// Uri.decode undoes escaping in the stored number before it is wrapped in a tel: URI;
			// the new-task flag starts the dialer in its own task.
			Intent i = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(this.number), null));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			this.finish();
		}
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(Layouts.confirmCall);
        
        TextView message = (TextView) this.findViewById(Ids.confirmCallText);
        message.setText(this.getResources().getString(Strings.confirmCallMessage));
        
        Button sipCallButton = (Button) this.findViewById(Ids.sipCallButton);
        Button phoneCallButton = (Button) this.findViewById(Ids.phoneCallButton);
        sipCallButton.setOnClickListener(this);
        phoneCallButton.setOnClickListener(this);
        
        Intent i = this.getIntent();
        this.number = i.getStringExtra("number");
        // Read under the key useVideo and defaulting to voice when absent; it is forwarded to
        // CallActivity under the key video.
        this.useVideo = i.getBooleanExtra("useVideo", false);
    }
}
