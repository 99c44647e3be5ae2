/*
 * Shows one contact's name and a row per phone number, and starts a call when a number is tapped
 * (voice) or long-pressed (video). Numbers come from a parcelable array of bundles in the
 * launching intent or, when that is empty, from a contact lookup on a single number extra; with
 * neither, the activity finishes. Each row comes from createContactRow, which draws its label into
 * a bitmap and, in the SKYCALL_APP flavor, tags the button with whether the call should go over
 * PSTN. The click handlers read that tag and the number text and pass both to startCall.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactNumber;
import no.dorvinix.teliodroid.util.ContactResolver;

public class ContactDetailsActivity extends Activity implements View.OnClickListener, View.OnLongClickListener
{
	private static final String TAG = ContactDetailsActivity.class.getName();
	
	/**
	 * Create the row for one number of the contact.
	 * 
	 * @param inflater
	 * @param type
	 *            label shown in front of the number
	 * @param number
	 * @param enabled
	 * @param firstRow
	 *            adds the image in front of the row
	 * @return the row view
	 */
	private View createContactRow(final LayoutInflater inflater, final String type, final String number, final boolean enabled, final boolean firstRow)
	{
		// Inflated without a parent, since the caller adds the row to the table itself.
		View row = inflater.inflate(Layouts.contactNumberRow, null);
		
		Button button = (Button)row.findViewById(Ids.numberButton);

		// Only the first row of the table gets the leading icon, placed at index 0 in front of the
		// button.
		if (firstRow)
		{
			LinearLayout rowLayout = (LinearLayout) row.findViewById(Ids.numberRowLayout);
			ImageView icon = new ImageView(this);
			icon.setImageResource(Drawables.firstRowIcon);

			rowLayout.addView(icon, 0, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));			
		}

		// Build up rectangle
		Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
		// The label is drawn in white on a transparent 200x80 bitmap, right-aligned at x=170 with
		// its baseline at y=50, so any label ends 30 pixels from the right edge and grows
		// leftward.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		// Free-to-call numbers are labelled with the brand name; others show their own type label.
		String label = enabled ? TeliodroidApp.getBrandName() : type;
		
		paint.setARGB(255, 255, 255, 255);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(33);
		paint.setAntiAlias(true);
		canvas.drawText(label + ":", 170, 50, paint);
		canvas.save();
	
		BitmapDrawable labelBackground = new BitmapDrawable(bitmap);

		Drawable gotoImg = null;

		button.setText(number);
		
		if (enabled)
		{
			if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
			{
				button.setBackgroundResource(Drawables.skycallButtonBackground);
				gotoImg = getResources().getDrawable(Drawables.gotoArrow);
			}
			else
			{
				button.setBackgroundResource(Drawables.numberButtonBackground);
			}
		}
		else
		{
			// Numbers that cannot be called for free get no button background.
			button.setBackgroundDrawable(null);
		}
		
		button.setCompoundDrawablesWithIntrinsicBounds(labelBackground, null, gotoImg, null);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);

		// The tag is the inverse of enabled: a free row is tagged false (in-app call) and a paid
		// row true (PSTN). Other flavors set no tag, and the click handlers read it only in this
		// flavor.
		if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
		{
			if (enabled)
			{
				button.setTag(false);
			}
			else
			{
				button.setTag(true);
			}
		}

		return row;
	}
	
	private void startCall(String number, boolean useVideo, boolean usePstn)
	{
		TeliodroidApp app = TeliodroidApp.getInstance();

		// The display name is read back from the header view filled in by onCreate.
		String name = ((TextView)this.findViewById(Ids.contactName)).getText().toString();
		Intent i = new Intent(this, CallActivity.class);
		// Every flavor except STANDALONE_APP adds a phone-context suffix built from the SIM
		// country.
		if (!TeliodroidApp.getAppFlavor().equals("STANDALONE_APP"))
		{
			i.putExtra("context", ";phone-context=" + app.getSimCountry());
		}
		i.putExtra("number", number);
		i.putExtra("name", name);
		i.putExtra("video", useVideo);
		i.putExtra("pstn", usePstn);
		i.setAction("no.dorvinix.NEW_OUTGOING_SIP_CALL");
		startActivity(i);
	}
	
	@Override
	public void onClick(View v)
	{
		// v is the number button itself; findViewById on a view returns that view when its id
		// matches.
		Button button = (Button)v.findViewById(Ids.numberButton);
		String number = button.getText().toString();
		
		boolean usePstn = false;
		if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
		{
			// Unboxes the tag set by createContactRow for this flavor.
			usePstn = (Boolean) button.getTag();
		}
			
		startCall(number, false, usePstn);
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.contactDetails);
                
        Intent i = getIntent();
        String name = i.getStringExtra("name");

        TextView txt = (TextView)this.findViewById(Ids.contactName);
        txt.setText(name);

        LayoutInflater inflater = LayoutInflater.from(this);
        TableLayout tableLayout = (TableLayout)this.findViewById(Ids.numbersTable);
        
        // Each element is cast to a Bundle below and read with the keys number, type, canBlob and
        // canCallForFree.
        Parcelable[] nums = i.getParcelableArrayExtra("numbers");
        String number = i.getStringExtra("number");
        
        boolean hasServiceNumber = false;
        
        if (nums != null && nums.length > 0)
        {
            boolean showType = true;
            for (Parcelable p : nums)
            {
                Bundle b = (Bundle)p;

                String num = b.getString("number");
                String type = b.getString("type");

                // A number flagged canBlob is shown under the brand name and marks the contact as
                // having a service number.
                if (b.getBoolean("canBlob"))
                {
                    type = TeliodroidApp.getBrandName();
                    hasServiceNumber = true;
                }

                boolean enabled = b.getBoolean("canCallForFree");
                
            	tableLayout.addView(createContactRow(inflater, type, num, enabled, showType));

                // In the SKYCALL_APP flavor a free number gets a second, non-free row with its
                // original type, so the same number can be called either in-app or over PSTN.
                if (enabled && TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
                {
                	type = b.getString("type");

                	tableLayout.addView(createContactRow(inflater, type, num, false, false));
                }
                
                // Cleared after the first pass, so only the first number's row gets the icon.
                showType = false;
            }
        }
        else if (number != null && number.length() > 0)
        {
        	// Try to lookup
        	Contact contact = ContactResolver.findContactByNumber(number);
        	// A failed lookup, or a contact without numbers, ends the activity before any button
        	// is wired.
        	if (contact != null && contact.getNumbers() != null)
        	{
        		boolean showType = true;
        		for (ContactNumber num : (List<ContactNumber>) contact.getNumbers())
            	{
        			if (num.isKnown())
        			{
        				hasServiceNumber = true;
        			}

    				boolean enabled = num.isFreeCall();
        			String type = null;
        			// Known numbers get the brand name as their label, as canBlob does in the
        			// bundle path.
        			type = num.isKnown() ? TeliodroidApp.getBrandName() : num.getLabel();

            		tableLayout.addView(createContactRow(inflater, type, num.getNumber(), enabled, showType));

        			if (num.isFreeCall() && TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
        			{
                		tableLayout.addView(createContactRow(inflater, num.getLabel(), num.getNumber(), false, false));
                    }

        			showType = false;
            	}
        	}
        	else
        	{
        		// Something went wrong. Just finish.
        		finish();
        		return;
        	}
        }
        else
        {
        	Log.e(TAG, "No numbers for contact; " + name);
        	
        	// Something went wrong. Just finish.
        	finish();
        	return;
        }

        ImageButton button = (ImageButton) this.findViewById(Ids.contactActionButton);
        // The action button is shown only in the GOJI_APP flavor and only when no number belongs
        // to the service.
        if (!hasServiceNumber && TeliodroidApp.getAppFlavor().equals("GOJI_APP"))
        {
            button.setVisibility(View.VISIBLE);
        	button.setOnClickListener(new ContactDetailsCloseListener(this));
        }
        
    }

	@Override
	public boolean onLongClick(View v)
	{
		boolean rc = false;
		
		if (v instanceof Button)
		{
			Button button = (Button)v;
			
			boolean usePstn = false;
			if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP"))
			{
				usePstn = (Boolean) button.getTag();				
			}

			// A long press places a video call; returning true consumes the event so no click
			// follows.
			startCall(button.getText().toString(), true, usePstn);
			rc = true;
		}
		
		return rc;
	}

	@Override
    protected void onResume()
    {
		super.onResume();
		
		// If we're connected we have a running call.
		if (((TeliodroidApp) getApplication()).isInCall())
		{
			// Brings the call screen forward instead of showing contact details during a call; the
			// reorder-to-front flag reuses a running CallActivity instance rather than creating
			// another.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setComponent(new ComponentName(this, CallActivity.class));
			startActivity(intent);
		}
		
    }
}
