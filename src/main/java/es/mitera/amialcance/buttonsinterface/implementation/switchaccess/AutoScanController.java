/*
 * Runs automatic scanning by posting mScanStep on the given handler. Each step moves the highlight
 * to the next option and reposts itself after the jump time. A pass is counted when the last
 * option is found highlighted. After mLoopNumber passes, stopScan removes the pending step and
 * clears the focus.
 */
package es.mitera.amialcance.buttonsinterface.implementation.switchaccess;

import android.content.Context;
import android.os.Handler;

import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.configurator.dao.PreferencesModel;

/**
 * Automatic scanning: highlights the next item every jump time of the current profile, for the
 * set number of passes over the items, then stops and clears the highlight.
 */
public class AutoScanController {

    private static final int MILLIS_PER_SECOND = 1000;

    private final OptionManager mOptionManager;
    private final Handler mHandler;
    private final Context mContext;
    private int mLoopNumber;
    private int mLoopsDone;
    private long mJumpTimeMs;
    private boolean mIsScanInProgress = false;

    /**
     * A loop number of 0 or less still stops the first time the last option is found highlighted,
     * because the pass count is already 1 then.
     */
    private final Runnable mScanStep = new Runnable() {
        @Override
        public void run() {
            // Checked before moving, so the step that finds the last option highlighted is the one
            // that counts the pass.
            if (mOptionManager.isLastOptionHighlighted()) {
                mLoopsDone++;
                if (mLoopsDone >= mLoopNumber) {
                    stopScan();
                    return;
                }
            }
            mOptionManager.selectOption(OptionManager.OPTION_NEXT);
            // Reposting from inside the runnable keeps a single chain going; only the removal in
            // autoScanActivated or stopScan ends it.
            mHandler.postDelayed(this, mJumpTimeMs);
        }
    };

    public AutoScanController(OptionManager optionManager, Handler handler, Context context,
                              int loopNumber) {
        mOptionManager = optionManager;
        mHandler = handler;
        mContext = context;
        mLoopNumber = loopNumber;
    }

    public void setLoopNumber(int loopNumber) {
        mLoopNumber = loopNumber;
    }

    /**
     * Starts scanning again from the first item. The argument is not used: every caller passes
     * false.
     */
    public void autoScanActivated(boolean activated) {
        // Removing any pending step first keeps a second activation from running two chains at
        // once.
        mHandler.removeCallbacks(mScanStep);
        // The profile gives the jump time in seconds and it is read again at each start, e.g. 1.5
        // becomes 1500 ms.
        mJumpTimeMs = (long) (new PreferencesModel(mContext).getcurrentProfile()
                .getScannerComponent().getJumpTime() * MILLIS_PER_SECOND);
        TAGS.DEBUG(TAGS.AMIALCANCE_AC_SERVICE, "autoscan jump:" + mJumpTimeMs + " loops:" + mLoopNumber);
        mLoopsDone = 0;
        mIsScanInProgress = true;
        mOptionManager.clearFocus();
        // The first step runs at once on the calling thread, without waiting for the jump time.
        mScanStep.run();
    }

    public void stopScan() {
        mHandler.removeCallbacks(mScanStep);
        mIsScanInProgress = false;
        mOptionManager.clearFocus();
    }

    public boolean isAutoscanInProgress() {
        return mIsScanInProgress;
    }

    public void setmIsScanInProgress(boolean isScanInProgress) {
        // Changes only the flag; steps already posted keep running.
        mIsScanInProgress = isScanInProgress;
    }
}
