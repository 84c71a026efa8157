/*
 * A full-screen colour light that fills the layout with one of eight colours and sets the window
 * brightness to one of five levels. Touches go to a GestureDetector, which reports flings to
 * onFling. Horizontal flings step through the colours, wrapping at both ends. Vertical flings step
 * the brightness, stopping at the ends. Each accepted fling clears the tip text shown at start,
 * and the window shows over the lock screen and keeps the screen on.
 */
package melmelio.led.flashlight.Actibity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melmelio.led.flashlight.R;

public class Fun5 extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetector detector;

    /**
     * Colour index in 0..7, wraps around; SetColor turns it into a background.
     */
    public int indexColor = 0;
    /**
     * Brightness level in 0..4, starts at the brightest and clamps instead of wrapping.
     */
    public int indexBright = 4;
    public RelativeLayout mylayout;
    public Resources resources;
    public TextView textTips;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.color_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This activity is the gesture listener; the detector only sees events passed from
        // onTouchEvent.
        detector = new GestureDetector(this);

        mylayout = this.findViewById(R.id.mylayout);

        // This needs mylayout from the line above, and it applies colour 0 and full brightness at
        // start.
        SetColor(indexColor);
        SetBright(indexBright);

        textTips = this.findViewById(R.id.text_tips);
        textTips.setText
                (this.getString(R.string.w_color_tip));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal travel is tested first, so a diagonal fling with more than 150 px of x
        // movement changes colour even when its y movement is over 100. Example: a right fling at
        // index 7 gives 8, which wraps to 0.
        if (e2.getX() - e1.getX() > 150) {
            indexColor++;
            if (indexColor > 7) indexColor = 0;
            SetColor(indexColor);
            textTips.setText("");
            return true;
        } else if (e1.getX() - e2.getX() > 150) {
            indexColor--;
            if (indexColor < 0) indexColor = 7;
            SetColor(indexColor);
            textTips.setText("");
            return true;
        } else if (e1.getY() - e2.getY() > 100) {
            indexBright++;
            if (indexBright > 4) indexBright = 4;
            SetBright(indexBright);
            textTips.setText("");
            return true;
        } else if (e2.getY() - e1.getY() > 100) {
            indexBright--;
            if (indexBright < 0) indexBright = 0;
            SetBright(indexBright);
            textTips.setText("");
            return true;
        } else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without this, no touch would reach the detector and onFling would never fire.
        return this.detector.onTouchEvent(event);
    }

    /**
     * Any index outside 0..7 matches no case and leaves the background unchanged.
     */
    public void SetColor(int colorI) {
        resources = this.getBaseContext().getResources();
        switch (colorI) {
            case 0:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_w));
                break;
            case 1:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_z));
                break;
            case 2:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_y));
                break;
            case 3:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_a));
                break;
            case 4:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_r));
                break;
            case 5:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_g));
                break;
            case 6:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_f));
                break;
            case 7:
                mylayout.setBackgroundDrawable(resources.getDrawable(R.color.color_b));
                break;
        }
    }

    /**
     * Maps a level to a window brightness fraction: 0 to 0.1, 1 to 0.25, 2 to 0.5, 3 to 0.75, 4 to
     * 1.0. Any other value keeps the current setting. Only this window is affected, not the system
     * brightness.
     */
    public void SetBright(int Bri) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (Bri == 0) lp.screenBrightness = 0.1f;
        else if (Bri == 1) lp.screenBrightness = 0.25f;
        else if (Bri == 2) lp.screenBrightness = 0.5f;
        else if (Bri == 3) lp.screenBrightness = 0.75f;
        else if (Bri == 4) lp.screenBrightness = 1;
        // Changes to the copied attributes take effect only once they are set back on the window.
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
