package hu.jalmetra.EContentViewer.games;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.BVFacebookShare;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sorting game. Five litter items are dragged along a fixed track of two horizontal rows joined by
 * vertical columns and dropped into one of five bins. The game ends once every item has passed the
 * bottom of the track.
 */
public class LitterGameActivity extends Activity {

    private FrameLayout fl;
    private ImageView ivBack;
    private ImageView ivLogo;
    int[] screen;
    
    private ImageView ivCheckPaper;
    private ImageView ivCheckPet;
    private ImageView ivCheckMetal;
    private ImageView ivCheckGlass;
    private ImageView ivCheckCompost;
    
    private GestureDetector gd;
    
    private TextView tvHelp;
    private TextView tvTime;

    private TimerTask task;
    private Timer timer;
    private String sTime;
    private long time;
    private long start;

    private View vPath;
    private View vPaper;
    private View vBanana;
    private View vPet;
    private View vMetal;
    private View vGlass;
    private View vPaperBin;
    private View vCompostBin;
    private View vPetBin;
    private View vMetalBin;
    private View vGlassBin;
    private View vMarker;
    
    int width1;
    int width2;
    int width4;
    int width5;
    int width6;
    int height1;
    int height2;
    int height3;
    int width3;
    
    Litter litterPaper;
    Litter litterBanana;
    Litter litterMetal;
    Litter litterPet;
    Litter litterGlass;
    Litter activeLitter;
    
    boolean gotcha = false;
    int[] flLoc = new int[2];
    
    private boolean endGame;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_litter_game);
        
        

        gd = new GestureDetector(this, new GestureListener());

        //get Screen Resolution
        screen = new int[2];
        screen[0] = ApplicationContext.getDeviceWidth();
        screen[1] = ApplicationContext.getDeviceHeight();

        sTime = getString(R.string.your_time);

        fl = (FrameLayout) findViewById(R.id.fl_game);

        vPaper = findViewById(R.id.v_paper);
        vBanana = findViewById(R.id.v_banana);
        vMetal = findViewById(R.id.v_metal);
        vPet = findViewById(R.id.v_pet);
        vGlass = findViewById(R.id.v_glass);

        vPath = findViewById(R.id.v_path);
        vPaperBin = findViewById(R.id.v_bin_paper);
        vCompostBin = findViewById(R.id.v_bin_compost);
        vMetalBin = findViewById(R.id.v_bin_metal);
        vPetBin = findViewById(R.id.v_bin_pet);
        vGlassBin = findViewById(R.id.v_bin_glass);
        vMarker = findViewById(R.id.v_marker);

        ivCheckPaper = (ImageView) findViewById(R.id.iv_check_paper);
        ivCheckCompost = (ImageView) findViewById(R.id.iv_check_compost);
        ivCheckPet = (ImageView) findViewById(R.id.iv_check_pet);
        ivCheckMetal = (ImageView) findViewById(R.id.iv_check_metal);
        ivCheckGlass = (ImageView) findViewById(R.id.iv_check_glass);

        tvHelp = (TextView) findViewById(R.id.tv_help);
        tvTime = (TextView) findViewById(R.id.tv_time);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        // ACTION_UP releases the grip and is never passed to the detector. Any new drag must start
        // with an onDown that lands on an item.
        if( event.getAction() == MotionEvent.ACTION_UP ){
            if( activeLitter != null ){
                activeLitter.gotcha = false;
            }
        } else {
            ret = gd.onTouchEvent(event);
        }
        
        return ret;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        ivLogo.setX((screen[0] - ivLogo.getMeasuredWidth()) / 2);
        ivLogo.setY(flLoc[1]+fl.getMeasuredHeight() - ivLogo.getMeasuredHeight());

        // Views are measured by the time focus arrives, which is why layout-dependent setup runs
        // here and not in onCreate.
        if( !endGame && timer == null ){
            newGame();
        }
    }

    private void initDimensions() {
        
        int[] loc = new int[2];
        fl.getLocationOnScreen(flLoc);
        
        vPath.getLocationOnScreen(loc);

        // height1..height3 are relative to the frame layout: the path top, 72.1% down the path,
        // and the path bottom. The widths are screen x values of the path's left edge, quarters
        // and right edge.
        height1 = loc[1]-flLoc[1];
        height2 = (int) (height1 + vPath.getMeasuredHeight() * 0.721);
        height3 = height1 + vPath.getMeasuredHeight();

        width1 = loc[0];
        width2 = loc[0] + vPath.getMeasuredWidth() / 4;
        width4 = loc[0] + vPath.getMeasuredWidth() / 2;
        // Integer division happens before the multiplication. A 402 px path gives 402/4*3 = 300,
        // not 301.
        width5 = loc[0] + vPath.getMeasuredWidth() / 4 * 3;
        width6 = loc[0] + vPath.getMeasuredWidth();

        // Midpoint between the 1/4 and 1/2 columns, that is, 3/8 of the path. For a path at x = 40
        // that is 400 wide: 140 + (240 - 140)/2 = 190.
        width3 = width2 + (width4-width2)/2;
    }

    private void initLitters() {

        // litter types: 0 paper, 1 banana, 2 pet, 3 metal, 4 glass
        litterPaper = new Litter();
        litterPaper.setView(vPaper);
        litterPaper.gotcha = false;
        litterPaper.type = Litter.TYPE_PAPER;
        litterPaper.setX(width1);
        // All items start centred on the top-row line using the paper's height. onScroll
        // recognises the row by each item's own height, so the item views need equal heights.
        litterPaper.setY(height1 - litterPaper.getHeight() / 2);

        litterBanana = new Litter();
        litterBanana.setView(vBanana);
        litterBanana.gotcha = false;
        litterBanana.type = Litter.TYPE_COMPOST;
        // Paper and banana are packed from the left edge. Metal, pet and glass are packed
        // leftwards from the right edge.
        int x = (litterPaper.getX() + litterPaper.getWidth());
        litterBanana.setX(x);
        litterBanana.setY(height1 - litterPaper.getHeight() / 2);

        litterMetal = new Litter();
        litterMetal.setView(vMetal);
        litterMetal.gotcha = false;
        litterMetal.type = Litter.TYPE_METAL;
        x = (width6 - litterMetal.getWidth());
        litterMetal.setX(x);
        litterMetal.setY(height1 - litterPaper.getHeight() / 2);

        litterPet = new Litter();
        litterPet.setView(vPet);
        litterPet.gotcha = false;
        litterPet.type = Litter.TYPE_PET;
        x = (litterMetal.getX() - litterPet.getWidth());
        litterPet.setX(x);
        litterPet.setY(height1 - litterPaper.getHeight() / 2);

        litterGlass = new Litter();
        litterGlass.setView(vGlass);
        litterGlass.gotcha = false;
        litterGlass.type = Litter.TYPE_GLASS;
        x = (litterPet.getX() - litterGlass.getWidth());
        litterGlass.setX(x);
        litterGlass.setY(height1 - litterPaper.getHeight() / 2);

        int[] loc = new int[2];
        
        fl.getLocationOnScreen(flLoc);
        
        vPath.getLocationOnScreen(loc);
        int yOffset = ((FrameLayout.LayoutParams) vPath.getLayoutParams()).topMargin;
        // The bins sit directly under the path, in the same coordinates as its top margin.
        vPaperBin.setY(vPath.getMeasuredHeight() + yOffset);
        vCompostBin.setY(vPath.getMeasuredHeight() + yOffset);
        vPetBin.setY(vPath.getMeasuredHeight() + yOffset);
        vMetalBin.setY(vPath.getMeasuredHeight() + yOffset);
        vGlassBin.setY(vPath.getMeasuredHeight() + yOffset);

        vMetalBin.setX(width1 - vPaperBin.getMeasuredWidth() / 2);
        vGlassBin.setX(width2 - vCompostBin.getMeasuredWidth() / 2);
        vPetBin.setX(width4 - vPetBin.getMeasuredWidth() / 2);
        vPaperBin.setX(width5 - vMetalBin.getMeasuredWidth() / 2);
        vCompostBin.setX(width6 - vGlassBin.getMeasuredWidth() / 2);

        vMarker.setY(height1);

        ivCheckMetal.setX(width1 - ivCheckMetal.getMeasuredWidth() / 2);
        ivCheckMetal.setY(height3);
        ivCheckGlass.setX(width2 - ivCheckGlass.getMeasuredWidth() / 2);
        ivCheckGlass.setY(height3);

        ivCheckPet.setX(width4 - ivCheckPet.getMeasuredWidth() / 2);
        ivCheckPet.setY(height3);
        ivCheckPaper.setX(width5 - ivCheckPaper.getMeasuredWidth() / 2);
        ivCheckPaper.setY(height3);
        ivCheckCompost.setX(width6 - ivCheckCompost.getMeasuredWidth() / 2);
        ivCheckCompost.setY(height3);

        // Every check icon is reset to hidden and "failed". checkResult only swaps in the correct
        // image, so a new round must pass through here first.
        ivCheckPaper.setVisibility(View.INVISIBLE);
        ivCheckPaper.setImageResource(R.drawable.ic_failed);
        ivCheckCompost.setVisibility(View.INVISIBLE);
        ivCheckCompost.setImageResource(R.drawable.ic_failed);
        ivCheckMetal.setVisibility(View.INVISIBLE);
        ivCheckMetal.setImageResource(R.drawable.ic_failed);
        ivCheckPet.setVisibility(View.INVISIBLE);
        ivCheckPet.setImageResource(R.drawable.ic_failed);
        ivCheckGlass.setVisibility(View.INVISIBLE);
        ivCheckGlass.setImageResource(R.drawable.ic_failed);
    }

    private void initTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Counts whole ticks for the on-screen clock. The dialog uses the wall-clock time
                // since start instead, so the two can differ.
                time = time + 1000;
                // TimerTask runs on the Timer's own thread, and the TextView may only be touched
                // on the UI thread.
                LitterGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { updateTimer(); }
                });
            }
        };
    }

    private void updateTimer() {
        // For example, time = 125000 gives mins = 2 and secs = 5, shown as "02:05".
        int mins = (int) (time / 1000 / 60);
        int secs = (int) ((time - mins * 1000 * 60) / 1000);
        tvTime.setText(sTime + ": " + String.format("%02d", mins) + ":" + String.format("%02d", secs));
    }

    private void newGame() {

        start = System.currentTimeMillis();
        time = 0;
        initDimensions();
        initLitters();
        startTimer();
    }

    private void showCompletedDialog(int correct) {
        // For example, 61500 ms gives mins = 1 and secs = (61500 - 60000)/1000 = 1.
        long timeMilis = (System.currentTimeMillis() - start);
        final int mins = (int) (timeMilis / 60000);
        final int secs = (int) ((timeMilis - mins * 1000 * 60) / 1000);
        BaseDialog d = new BaseDialog(LitterGameActivity.this, getString(R.string.new_game), getString(R.string.new_game), getString(R.string.share)) {
            
            @Override
            public void onSend() {
                newGame();
            }
            
            @Override
            public void onNegativeButtonClicked() {
                new BVFacebookShare(LitterGameActivity.this, getString(R.string.share_fb_litter, 
                    String.format("%02d", mins) + ":" + String.format("%02d", secs)), getString(R.string.url));
                finish();
            }
        };
        String msg;
        // Five correct means every item reached its matching bin.
        if (correct == 5) {
            msg = getString(R.string.litter_success, String.format("%02d", mins) + ":" + String.format("%02d", secs));
        } else {
            msg = getString(R.string.litter_failed, String.format("%02d", mins) + ":" + String.format("%02d", secs));
        }

        d.setQuestion(msg);
        // The back key will not dismiss the dialog, so the round ends through one of its buttons.
        d.setCancelable(false);
        
        Window window = d.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.TOP;
        window.setAttributes(p);

        d.show();
    }

    private void startTimer() {
        // A cancelled Timer cannot be rescheduled, so every start builds a new Timer and task.
        if (timer != null) {
            timer.cancel();
        }
        initTimer();
        timer.schedule(task, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onDown(MotionEvent e) {

            int x = (int) e.getRawX();
            int y = (int) e.getRawY();

            activeLitter = getActiveLitter(x, y);

            if (activeLitter != null) {
                activeLitter.gotcha = true;
            }
            // Returning true from onDown is what makes GestureDetector go on to report scrolls.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (activeLitter != null && activeLitter.gotcha && !activeLitter.finished) {

                int ay = activeLitter.getY();
                if (ay == height1 - activeLitter.getHeight() / 2) {
                    // move horizontal

                    activeLitter.setX(activeLitter.getX() - (int) distanceX);
                    // The top row has one exit, the width3 column. The item can turn there only
                    // while x is strictly inside (width3 - w/2, width3). For example, with w = 60
                    // and width3 = 190, x from 161 to 189 snaps to 160 on a mostly vertical drag.
                    if( activeLitter.getX() > width3-activeLitter.getWidth()/2 &&
                            activeLitter.getX() < width3  ){

                        if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                            activeLitter.setY(height1 - activeLitter.getHeight() / 2);                        
                        } else {
                            // The max() keeps the item from rising above the row. Any y change
                            // here means the next scroll event is handled by the phase 1 branch.
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height1 - activeLitter.getHeight() / 2));                        
                            activeLitter.setX(width3-activeLitter.getWidth() / 2);                        
                        }

                    }                    
                } else
                    // PHASE 1
                    if (ay > height1 - activeLitter.getHeight() / 2 && ay < height2 - activeLitter.getHeight() / 2) {

                        // Phase 1 never changes x, so the item stays centred on the width3 column.
                        // Clamping y to height2 - h/2 hands it to the lower-row branch on the next
                        // event.
                        activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height1 - activeLitter.getHeight() / 2));

                        if (activeLitter.getY() > height2 - activeLitter.getHeight() / 2) {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                    } else
                        // PHASE 2
                        if (ay == height2 - activeLitter.getHeight() / 2) {
    
                            activeLitter.setX(activeLitter.getX() - (int) distanceX);
    
                            // On the lower row, each of the six columns has the same half-width
                            // snap window. Snapping sets x exactly to column - w/2, and isCorrect
                            // relies on that exact value.
                            if (activeLitter.getX() > width1 - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < width1) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(width1-activeLitter.getWidth() / 2);                        
                                }
    
                            } else if (activeLitter.getX() > width2 - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < width2) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(width2-activeLitter.getWidth() / 2);                        
                                }
    
                            } else if (activeLitter.getX() > width4 - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < width4) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(width4-activeLitter.getWidth() / 2);                        
                                }
    
                            } else if (activeLitter.getX() > width5 - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < width5) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(width5-activeLitter.getWidth() / 2);                        
                                }
                            } else if (activeLitter.getX() > width6 - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < width6) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(width6-activeLitter.getWidth() / 2);                        
                                }
                            } else if( activeLitter.getX() > width3-activeLitter.getWidth()/2 &&
                                    activeLitter.getX() < width3  ){

                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.min(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(width3-activeLitter.getWidth() / 2);                        
                                }

                            }
    
                        }
            
            // PHASE 3
            else if (ay > height2 - activeLitter.getHeight() / 2) {

                // move vertically
                activeLitter.setY(activeLitter.getY() - (int) distanceY);

                // The item cannot climb back above the lower row. Phase 3 leaves x alone, so the
                // snapped column x is kept until the drop.
                if (activeLitter.getY() < height2 - activeLitter.getHeight() / 2) {
                    activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                }

                // Passing height3 counts as dropped. The item is fixed there and marked finished,
                // so later scrolls ignore it. Its correctness is judged once, from the column x it
                // has at this moment.
                if (activeLitter.getY() > height3) {
                    activeLitter.setY(height3);
                    activeLitter.finished = true;
                    activeLitter.correct = isCorrect();
                    // Only the last drop ends the game. Setting endGame stops onWindowFocusChanged
                    // from starting a new round under the dialog.
                    if( allFinished() ){
                        int correct = checkResult();
                        stopTimer();
                        endGame = true;
                        showCompletedDialog(correct);
                    }
                }
            }
        }
        return true;
    }
}
    
    /**
     * Hit-testing uses raw screen coordinates, matching getLocationOnScreen. When item views
     * overlap, the first match in this order wins. A touch that misses every item returns null.
     */
    private Litter getActiveLitter(int x, int y) {
        Litter l = null;

        if (contains(litterBanana.getView(), x, y)) {
            l = litterBanana;
        } else if (contains(litterPaper.getView(), x, y)) {
            l = litterPaper;
        } else if (contains(litterPet.getView(), x, y)) {
            l = litterPet;
        } else if (contains(litterGlass.getView(), x, y)) {
            l = litterGlass;
        } else if (contains(litterMetal.getView(), x, y)) {
            l = litterMetal;
        }

        return l;
    }

    private boolean contains(View v, int x, int y) {

        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // Rect.contains includes the left and top edges but excludes the right and bottom ones.
        Rect r = new Rect(loc[0], loc[1], loc[0] + v.getMeasuredWidth(), loc[1] + v.getMeasuredHeight());

        return r.contains(x, y);
    }

    private boolean allFinished() {

        return litterBanana.finished && litterGlass.finished && litterMetal.finished && litterPaper.finished
                && litterPet.finished;
    }
    
    private int checkResult(){
        int correct = 0;
        
        // All five marks are shown together. Each one keeps the "failed" image unless its item was
        // correct, and the returned count is 0 to 5.
        ivCheckMetal.setVisibility(View.VISIBLE);
        ivCheckGlass.setVisibility(View.VISIBLE);
        ivCheckPet.setVisibility(View.VISIBLE);
        ivCheckPaper.setVisibility(View.VISIBLE);
        ivCheckCompost.setVisibility(View.VISIBLE);
        
        
        if( litterPaper.correct ){
            ivCheckPaper.setImageResource(R.drawable.ic_correct);
            correct++;
        }
        
        if( litterBanana.correct ){
            ivCheckCompost.setImageResource(R.drawable.ic_correct);
            correct++;
        }
        
        if( litterPet.correct ){
            ivCheckPet.setImageResource(R.drawable.ic_correct);
            correct++;
        }
        
        if( litterGlass.correct ){
            ivCheckGlass.setImageResource(R.drawable.ic_correct);
            correct++;
        }
        
        if( litterMetal.correct ){
            ivCheckMetal.setImageResource(R.drawable.ic_correct);
            correct++;
        }
        return correct;
    }
    
    private boolean isCorrect(){
        // Bin layout from left to right: width1 metal (3), width2 glass (4), width4 pet (2),
        // width5 paper (0), width6 compost/banana (1). This must match the bin and check-icon
        // placement in initLitters. The test uses exact x equality, so an item dropped down the
        // width3 column never counts.
        return ( activeLitter != null &&
                activeLitter.finished &&
                ( (activeLitter.getX() == width1-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_METAL) || 
                 (activeLitter.getX() == width2-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_GLASS) ||
                 (activeLitter.getX() == width4-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_PET) ||
                 (activeLitter.getX() == width5-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_PAPER) ||
                  (activeLitter.getX() == width6-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_COMPOST) ) ); 
    }

}
