/*
 * Runs a portrait, full-screen sorting game in which five litter items are dragged along a fixed
 * path and dropped into one of five bins. When the window first gains focus, newGame measures the
 * on-screen path, places the items, bins and check icons from it, and starts a one-second Timer
 * that updates the time label on the UI thread. Touches go through a GestureDetector: onDown picks
 * the item under the finger, and onScroll moves it in a state machine chosen by its exact y
 * position (top row, exit column, lower row, bin column). When every item is finished, the results
 * are scored, the timer stops and a dialog offers a new game or sharing.
 */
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
 * The activity keeps all game state in its fields, and only the UI thread changes them, except for
 * the time counter, which is advanced on the Timer thread.
 */
public class LitterGameActivity extends Activity {

    private FrameLayout fl;
    private ImageView ivBack;
    private ImageView ivLogo;
    /**
     * Holds the device width and height from ApplicationContext. Only the width is read, to centre
     * the logo.
     */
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
    /**
     * Localised label that prefixes the running time text.
     */
    private String sTime;
    /**
     * Counts elapsed milliseconds by whole-second ticks of the Timer. It drives only the on-screen
     * label. The final dialog measures wall-clock time from start instead.
     */
    private long time;
    /**
     * Wall-clock start of the current game, used by showCompletedDialog.
     */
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
    
    /**
     * Column x values in screen pixels, computed in initDimensions. Bins, check icons and the snap
     * and score tests in onScroll and isCorrect all align on them.
     */
    int metalColumnX;
    int glassColumnX;
    int petColumnX;
    int paperColumnX;
    int compostColumnX;
    int topRowY;
    int lowerRowY;
    int pathBottomY;
    /**
     * The single column joining the top row to the lower row. It lies halfway between glassColumnX
     * and petColumnX.
     */
    int exitColumnX;
    
    Litter litterPaper;
    Litter litterBanana;
    Litter litterMetal;
    Litter litterPet;
    Litter litterGlass;
    /**
     * The item picked by the last touch-down, or null if the touch missed every item. isCorrect
     * reads it, so it must still be the dropped item when onScroll scores a drop.
     */
    Litter activeLitter;
    
    boolean gotcha = false;
    /**
     * Screen location of the game frame layout. It is filled by initDimensions and initLitters,
     * and the logo placement reads it.
     */
    int[] flLoc = new int[2];
    
    /**
     * Set once the last item is dropped. It stops onWindowFocusChanged from starting a game.
     */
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

    /**
     * ACTION_UP is handled here and not passed to the detector. It releases the active item by
     * clearing its gotcha flag, so onScroll ignores later drags until a new touch-down picks an
     * item again. All other actions go to the GestureDetector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if( event.getAction() == MotionEvent.ACTION_UP ){
            if( activeLitter != null ){
                activeLitter.gotcha = false;
            }
        } else {
            ret = gd.onTouchEvent(event);
        }
        
        return ret;
    }
    
    /**
     * Runs on focus gain and loss, but starts a game only while no timer exists and the game has
     * not ended. Views have been measured by then, and the dimension code depends on those
     * measured sizes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Centres the logo across the screen width and sits it on the bottom edge of the frame
        // layout, using flLoc as last recorded.
        ivLogo.setX((screen[0] - ivLogo.getMeasuredWidth()) / 2);
        ivLogo.setY(flLoc[1]+fl.getMeasuredHeight() - ivLogo.getMeasuredHeight());

        if( !endGame && timer == null ){
            newGame();
        }
    }

    private void initDimensions() {
        
        int[] loc = new int[2];
        fl.getLocationOnScreen(flLoc);
        
        vPath.getLocationOnScreen(loc);

        // topRowY, lowerRowY and pathBottomY are relative to the frame layout: the path top, 72.1%
        // down the path, and the path bottom. The column x values are screen x values of the path's
        // left edge, quarters and right edge.
        topRowY = loc[1]-flLoc[1];
        // Example: with the path top 100 px below the frame layout and a measured height of 500,
        // lowerRowY is 100 + 360 (360.5 truncated) = 460, and pathBottomY is 600.
        lowerRowY = (int) (topRowY + vPath.getMeasuredHeight() * 0.721);
        pathBottomY = topRowY + vPath.getMeasuredHeight();

        // Example: with the path at screen x 40 and width 400, the columns are metal 40, glass
        // 140, pet 240, paper 340 and compost 440. exitColumnX is then 140 + 50 = 190.
        metalColumnX = loc[0];
        glassColumnX = loc[0] + vPath.getMeasuredWidth() / 4;
        petColumnX = loc[0] + vPath.getMeasuredWidth() / 2;
        paperColumnX = loc[0] + vPath.getMeasuredWidth() / 4 * 3;
        compostColumnX = loc[0] + vPath.getMeasuredWidth();

        exitColumnX = glassColumnX + (petColumnX-glassColumnX)/2;
    }

    /**
     * Must run after initDimensions because it reads the row and column values. It builds new
     * Litter objects, so each game starts with fresh finished and correct flags.
     */
    private void initLitters() {

        // litter types: 0 paper, 1 banana, 2 pet, 3 metal, 4 glass
        litterPaper = new Litter();
        litterPaper.setView(vPaper);
        litterPaper.gotcha = false;
        litterPaper.type = Litter.TYPE_PAPER;
        // Every item is centred vertically on topRowY using the paper item's height. onScroll
        // tests each item's own height against topRowY, so the top-row branch only applies while
        // these heights agree.
        litterPaper.setX(metalColumnX);
        litterPaper.setY(topRowY - litterPaper.getHeight() / 2);

        litterBanana = new Litter();
        litterBanana.setView(vBanana);
        litterBanana.gotcha = false;
        litterBanana.type = Litter.TYPE_COMPOST;
        // Paper starts at the path's left edge and banana just to its right. Metal, pet and glass
        // are then packed leftwards from compostColumnX.
        int x = (litterPaper.getX() + litterPaper.getWidth());
        litterBanana.setX(x);
        litterBanana.setY(topRowY - litterPaper.getHeight() / 2);

        litterMetal = new Litter();
        litterMetal.setView(vMetal);
        litterMetal.gotcha = false;
        litterMetal.type = Litter.TYPE_METAL;
        x = (compostColumnX - litterMetal.getWidth());
        litterMetal.setX(x);
        litterMetal.setY(topRowY - litterPaper.getHeight() / 2);

        litterPet = new Litter();
        litterPet.setView(vPet);
        litterPet.gotcha = false;
        litterPet.type = Litter.TYPE_PET;
        x = (litterMetal.getX() - litterPet.getWidth());
        litterPet.setX(x);
        litterPet.setY(topRowY - litterPaper.getHeight() / 2);

        litterGlass = new Litter();
        litterGlass.setView(vGlass);
        litterGlass.gotcha = false;
        litterGlass.type = Litter.TYPE_GLASS;
        x = (litterPet.getX() - litterGlass.getWidth());
        litterGlass.setX(x);
        litterGlass.setY(topRowY - litterPaper.getHeight() / 2);

        int[] loc = new int[2];
        
        fl.getLocationOnScreen(flLoc);
        
        vPath.getLocationOnScreen(loc);
        int yOffset = ((FrameLayout.LayoutParams) vPath.getLayoutParams()).topMargin;
        // All bins sit directly below the path, at its measured height plus its top margin within
        // the frame layout.
        vPaperBin.setY(vPath.getMeasuredHeight() + yOffset);
        vCompostBin.setY(vPath.getMeasuredHeight() + yOffset);
        vPetBin.setY(vPath.getMeasuredHeight() + yOffset);
        vMetalBin.setY(vPath.getMeasuredHeight() + yOffset);
        vGlassBin.setY(vPath.getMeasuredHeight() + yOffset);

        vMetalBin.setX(metalColumnX - vPaperBin.getMeasuredWidth() / 2);
        vGlassBin.setX(glassColumnX - vCompostBin.getMeasuredWidth() / 2);
        vPetBin.setX(petColumnX - vPetBin.getMeasuredWidth() / 2);
        vPaperBin.setX(paperColumnX - vMetalBin.getMeasuredWidth() / 2);
        vCompostBin.setX(compostColumnX - vGlassBin.getMeasuredWidth() / 2);

        vMarker.setY(topRowY);

        // Check icons are centred on their columns at the path bottom, where dropped items stop.
        ivCheckMetal.setX(metalColumnX - ivCheckMetal.getMeasuredWidth() / 2);
        ivCheckMetal.setY(pathBottomY);
        ivCheckGlass.setX(glassColumnX - ivCheckGlass.getMeasuredWidth() / 2);
        ivCheckGlass.setY(pathBottomY);

        ivCheckPet.setX(petColumnX - ivCheckPet.getMeasuredWidth() / 2);
        ivCheckPet.setY(pathBottomY);
        ivCheckPaper.setX(paperColumnX - ivCheckPaper.getMeasuredWidth() / 2);
        ivCheckPaper.setY(pathBottomY);
        ivCheckCompost.setX(compostColumnX - ivCheckCompost.getMeasuredWidth() / 2);
        ivCheckCompost.setY(pathBottomY);

        // Hides every icon and resets it to the failed image, so a replay does not show the
        // previous game's marks. checkResult later reveals them and swaps in the correct image.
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

    /**
     * Builds a new Timer and TimerTask on every start, because a cancelled Timer cannot schedule
     * again. The task runs off the UI thread, so it only advances time and posts updateTimer to
     * the UI thread, where the label can be changed.
     */
    private void initTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                time = time + 1000;
                LitterGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { updateTimer(); }
                });
            }
        };
    }

    /**
     * Example: time 125000 gives mins 2 and secs (125000 − 120000) / 1000 = 5, shown as "02:05"
     * after sTime.
     */
    private void updateTimer() {
        int mins = (int) (time / 1000 / 60);
        int secs = (int) ((time - mins * 1000 * 60) / 1000);
        tvTime.setText(sTime + ": " + String.format("%02d", mins) + ":" + String.format("%02d", secs));
    }

    /**
     * The order matters. Dimensions must exist before the items are placed, and the clock is reset
     * before the timer restarts, so the first tick shows one second.
     */
    private void newGame() {

        start = System.currentTimeMillis();
        time = 0;
        initDimensions();
        initLitters();
        startTimer();
    }

    /**
     * Example: 83500 ms elapsed gives mins 1 and secs 23, shown as "01:23". The success text is
     * used only when all five items are correct. The dialog cannot be cancelled, so the player
     * must choose one of its actions: onSend starts a new game in place, while the other action
     * shares the time and closes the activity.
     */
    private void showCompletedDialog(int correct) {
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
        if (correct == 5) {
            msg = getString(R.string.litter_success, String.format("%02d", mins) + ":" + String.format("%02d", secs));
        } else {
            msg = getString(R.string.litter_failed, String.format("%02d", mins) + ":" + String.format("%02d", secs));
        }

        d.setQuestion(msg);
        d.setCancelable(false);
        
        Window window = d.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Places the dialog at the top of the screen instead of the default centre.
        p.gravity = Gravity.TOP;
        window.setAttributes(p);

        d.show();
    }

    /**
     * Cancels any running timer first, so a restarted game never has two tasks adding to time. The
     * first tick comes one second after the start, then one every second.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        initTimer();
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Assumes startTimer has run. It is reached only from a finished game, which always began with
     * newGame.
     */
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
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // distanceX and distanceY are the previous minus the current finger position, so
            // subtracting them moves the item with the finger. Branches are chosen by exact y
            // values, so each snap to topRowY − h/2 or lowerRowY − h/2 is what switches the item
            // between moving modes.
            if (activeLitter != null && activeLitter.gotcha && !activeLitter.finished) {

                // An item can only be at or below the top row, because every branch clamps y
                // upward with Math.max.
                int ay = activeLitter.getY();
                if (ay == topRowY - activeLitter.getHeight() / 2) {
                    // move horizontal

                    activeLitter.setX(activeLitter.getX() - (int) distanceX);
                    // The top row has one exit, the exitColumnX column. The item can turn there
                    // only while x is strictly inside (exitColumnX - w/2, exitColumnX). For example,
                    // with w = 60 and exitColumnX = 190, x from 161 to 189 snaps to 160 on a mostly
                    // vertical drag.
                    if( activeLitter.getX() > exitColumnX-activeLitter.getWidth()/2 &&
                            activeLitter.getX() < exitColumnX  ){

                        if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                            activeLitter.setY(topRowY - activeLitter.getHeight() / 2);                        
                        } else {
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, topRowY - activeLitter.getHeight() / 2));                        
                            activeLitter.setX(exitColumnX-activeLitter.getWidth() / 2);                        
                        }

                    }                    
                } else
                    // PHASE 1
                    if (ay > topRowY - activeLitter.getHeight() / 2 && ay < lowerRowY - activeLitter.getHeight() / 2) {

                        // Phase 1 never changes x, so the item stays centred on the exitColumnX column.
                        // Clamping y to lowerRowY - h/2 hands it to the lower-row branch on the next
                        // event.
                        activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, topRowY - activeLitter.getHeight() / 2));

                        if (activeLitter.getY() > lowerRowY - activeLitter.getHeight() / 2) {
                            activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);
                        }
                    } else
                        // PHASE 2
                        if (ay == lowerRowY - activeLitter.getHeight() / 2) {
    
                            // Moves freely along the lower row. In the window just left of each
                            // column, a mostly vertical drag snaps x to the column and lets y
                            // grow, which moves the item into phase 3. Columns are tested left to
                            // right, and the first window that matches wins.
                            activeLitter.setX(activeLitter.getX() - (int) distanceX);
    
                            if (activeLitter.getX() > metalColumnX - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < metalColumnX) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, lowerRowY - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(metalColumnX-activeLitter.getWidth() / 2);                        
                                }
    
                            } else if (activeLitter.getX() > glassColumnX - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < glassColumnX) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, lowerRowY - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(glassColumnX-activeLitter.getWidth() / 2);                        
                                }
    
                            } else if (activeLitter.getX() > petColumnX - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < petColumnX) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, lowerRowY - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(petColumnX-activeLitter.getWidth() / 2);                        
                                }
    
                            } else if (activeLitter.getX() > paperColumnX - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < paperColumnX) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, lowerRowY - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(paperColumnX-activeLitter.getWidth() / 2);                        
                                }
                            } else if (activeLitter.getX() > compostColumnX - activeLitter.getWidth() / 2
                                    && activeLitter.getX() < compostColumnX) {
    
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, lowerRowY - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(compostColumnX-activeLitter.getWidth() / 2);                        
                                }
                            } else if( activeLitter.getX() > exitColumnX-activeLitter.getWidth()/2 &&
                                    activeLitter.getX() < exitColumnX  ){

                                // At the exit column, Math.min only lets the item rise. That sends
                                // it back into phase 1 and on to the top row.
                                if ( Math.abs(distanceX) > Math.abs(distanceY)) {
                                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);                        
                                } else {
                                    activeLitter.setY(Math.min(activeLitter.getY() - (int) distanceY, lowerRowY - activeLitter.getHeight() / 2));                        
                                    activeLitter.setX(exitColumnX-activeLitter.getWidth() / 2);                        
                                }

                            }
    
                        }
            
            // PHASE 3
            else if (ay > lowerRowY - activeLitter.getHeight() / 2) {

                // move vertically
                activeLitter.setY(activeLitter.getY() - (int) distanceY);

                // Dragging above the lower row snaps the item back onto it, which returns control
                // to the phase 2 branch.
                if (activeLitter.getY() < lowerRowY - activeLitter.getHeight() / 2) {
                    activeLitter.setY(lowerRowY - activeLitter.getHeight() / 2);
                }

                // Passing pathBottomY counts as dropped. The item is fixed there and marked
                // finished, so later scrolls ignore it. Its correctness is judged once, from the
                // column x it has at this moment.
                if (activeLitter.getY() > pathBottomY) {
                    activeLitter.setY(pathBottomY);
                    activeLitter.finished = true;
                    activeLitter.correct = isCorrect();
                    // The game ends once the last item is dropped. The results are scored, the
                    // clock stops and endGame is set before the dialog opens.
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
     * When item views overlap, the first match wins, in the order banana, paper, pet, glass,
     * metal. Finished items can still be picked, but onScroll ignores them.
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

    /**
     * Builds the view's on-screen rectangle from its measured size. Rect.contains includes the
     * left and top edges but excludes the right and bottom edges.
     */
    private boolean contains(View v, int x, int y) {

        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        Rect r = new Rect(loc[0], loc[1], loc[0] + v.getMeasuredWidth(), loc[1] + v.getMeasuredHeight());

        return r.contains(x, y);
    }

    /**
     * True only when each of the five items has been dropped past the path bottom.
     */
    private boolean allFinished() {

        return litterBanana.finished && litterGlass.finished && litterMetal.finished && litterPaper.finished
                && litterPet.finished;
    }
    
    /**
     * Reveals all five icons, whose failed images were set in initLitters. It turns an icon
     * correct for each correct item, with the banana mapping to the compost icon. It returns a
     * count from 0 to 5, and showCompletedDialog treats 5 as success.
     */
    private int checkResult(){
        int correct = 0;
        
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
    
    /**
     * Example: with metalColumnX 40 and an item width of 60, a metal item counts only at x = 10,
     * which is exactly where the phase 2 snap puts it.
     */
    private boolean isCorrect(){
        // Bin layout from left to right: metalColumnX, glassColumnX, petColumnX, paperColumnX,
        // compostColumnX (banana). This must match the bin and check-icon placement in
        // initLitters. The test uses exact x equality, so an item dropped down the exitColumnX
        // column never counts.
        return ( activeLitter != null &&
                activeLitter.finished &&
                ( (activeLitter.getX() == metalColumnX-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_METAL) || 
                 (activeLitter.getX() == glassColumnX-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_GLASS) ||
                 (activeLitter.getX() == petColumnX-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_PET) ||
                 (activeLitter.getX() == paperColumnX-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_PAPER) ||
                  (activeLitter.getX() == compostColumnX-activeLitter.getWidth()/2 && activeLitter.type == Litter.TYPE_COMPOST) ) ); 
    }

}
