/*
 * Image button wired into the Facebook login flow. authorize stores the activity, session and
 * permissions and picks the image from the session state. It also registers a SessionListener with
 * LoginNotifier for both login results and logout, and installs a LoginClickListener. The session,
 * activity and handler fields stay null until authorize runs, and the package's listeners read
 * them directly.
 */
package no.dorvinix.teliodroid.activities.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.facebook.android.Facebook;

import no.dorvinix.teliodroid.Drawables;

/**
 * Image button that toggles the Facebook login. It shows Drawables.facebook_logout when session.isSessionValid()
 * is true and Drawables.facebook_login otherwise.
 */
public class LoginButton extends ImageButton {

    Handler handler;
    private SessionListener listener = new SessionListener(this);
    Activity activity;
    Facebook session;
    String[] permissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
    
    public final void authorize(Activity activity, Facebook session, 
            String[] permissions){
        this.activity = activity;
        this.session = session;
        this.permissions = permissions;
        // The Handler binds to the thread that calls authorize. LogoutRequestListener posts logout
        // notices through it.
        this.handler = new Handler();
        this.setBackgroundColor(0);
        this.setAdjustViewBounds(true);
        
        int drawable = Drawables.facebook_login;
                
        if(session.isSessionValid()){
            drawable = Drawables.facebook_logout;
        }
        
        this.setImageResource(drawable);
        this.drawableStateChanged();
        
        // Each call adds the same listener again, so calling authorize twice makes it receive
        // every notice twice.
        LoginNotifier.addCallback(this.listener);
        LoginNotifier.addLogoutListener(this.listener);
        this.setOnClickListener(new LoginClickListener(this));
        
    }

}
