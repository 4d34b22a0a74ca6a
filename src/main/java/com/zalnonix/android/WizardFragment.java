/*
 * Runs a three-step setup screen that tracks whether an account, a remote folder and local folders
 * have been chosen, then saves them as a Connection. The step flags and remembered ids live in
 * instance state, while the choices themselves are read from shared preferences. onStart runs each
 * time the screen comes back into view: it derives which steps are done, animates steps that have
 * just finished, highlights the next open step and enables the finish button only when all three
 * are done. The step container clicks open sub-screens on the back stack, so returning from one
 * re-runs onStart. completeSetupClicked writes the Connection, clears the wizard preferences and
 * swaps in the connection list.
 */
package com.zalnonix.android;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.Transfer;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.dao.query.QueryBuilder;

@EFragment(R.layout.fragment_wizard)
public class WizardFragment extends Fragment {

    @ViewById
    protected View containerStep1;

    @ViewById
    protected View containerStep2;

    @ViewById
    protected View containerStep3;

    @ViewById
    protected View step1Image;

    @ViewById
    protected View step2Image;

    @ViewById
    protected View step3Image;

    @ViewById
    protected Button btnCompleteSetup;

    /**
     * Instance state survives rotation and restore, so onStart can tell a step that was already
     * done (icon set directly) from one that has just become done (animated).
     */
    @InstanceState
    protected boolean step1Done = false;

    @InstanceState
    protected boolean step2Done = false;

    @InstanceState
    protected boolean step3Done = false;

    /**
     * -1 means no account is remembered yet. onStart compares it with the preference to detect a
     * change of account.
     */
    @InstanceState
    protected long   lastAccountId = -1;

    /**
     * -1 means no remote folder is remembered. It is reset to -1 when the account changes.
     */
    @InstanceState
    protected long   lastRemoteId  = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // hide the action bar
        getActivity().getActionBar().hide();

        // remove pending transfers from database and reset the latest uploaded file
        QueryBuilder<Transfer> queryBuilder = DaoHelper.getTransferDao().queryBuilder();
        // The query has no conditions, so list returns every Transfer row, and deleteInTx removes
        // them all in one transaction. This runs on every activity creation, including after
        // rotation, and afterwards the latest uploaded file marker is set to -1.
        DaoHelper.getTransferDao().deleteInTx(queryBuilder.build().list());
        StartupApplication.getPreferences().latestUploadedFile().put(-1L);
    }

    @Override
    public void onStart() {
        super.onStart();

        ///////////////////////////////////////////////////////////////////////////////////////
        // determine latest step, we have to continue at
        ///////////////////////////////////////////////////////////////////////////////////////
        if (!step1Done) {
            // The first unfinished step gets the initial highlight. Later blocks may move the
            // highlight when a step turns done in this same pass.
            highlightContainer(containerStep1);
        }
        else if (!step2Done) {
            highlightContainer(containerStep2);
        }
        else if (!step3Done) {
            highlightContainer(containerStep3);
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // reset next steps, if we selected another account
        ///////////////////////////////////////////////////////////////////////////////////////
        if (step1Done && lastAccountId > -1 && lastAccountId != StartupApplication.getPreferences().lastAccountId().get()) {
            // Runs when step 1 was done in an earlier pass and the preference now holds another
            // account. For example, with lastAccountId 4 and a preference of 7, step 2 is reset,
            // the remembered id becomes 7, and the remote folder preference is set to -1 so the
            // check below cannot mark step 2 done again at once. The lastAccountId > -1 test skips
            // the pass in which step 1 is first detected.
            lastRemoteId = -1;
            step2Done = false;
            lastAccountId = StartupApplication.getPreferences().lastAccountId().get();
            StartupApplication.getPreferences().lastRemoteFolderId().put(-1L);

            animateUndone(step2Image);
            highlightContainer(containerStep2);
        }


        ///////////////////////////////////////////////////////////////////////////////////////
        // activate add account step
        ///////////////////////////////////////////////////////////////////////////////////////
        if (step1Done) {
            // An already-done step gets its icon set without animation. Otherwise a positive
            // account id marks step 1 done now and animates it; an id of 0 or below does not
            // count.
            step1Image.setBackgroundResource(R.drawable.step_done);
        }
        else if (StartupApplication.getPreferences().lastAccountId().get() > 0) {
            step1Done = true;
            lastAccountId = StartupApplication.getPreferences().lastAccountId().get();
            animateDone(step1Image);
            highlightContainer(containerStep2);
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // activate remote folder selection
        ///////////////////////////////////////////////////////////////////////////////////////
        if (step1Done && step2Done) {
            // Step 2 needs step 1. A remote folder id of 0 or more counts as chosen (note >= 0,
            // unlike step 1's > 0), so -1 means none.
            step2Image.setBackgroundResource(R.drawable.step_done);
        }
        else if (step1Done && StartupApplication.getPreferences().lastRemoteFolderId().get() >= 0) {
            step2Done = true;
            lastRemoteId = StartupApplication.getPreferences().lastRemoteFolderId().get();
            animateDone(step2Image);
            highlightContainer(containerStep3);
        }


        ///////////////////////////////////////////////////////////////////////////////////////
        // activate local folder selection
        ///////////////////////////////////////////////////////////////////////////////////////
        String[] localFolders = StartupApplication.getPreferences().localFolders().get().split(";");

        // Step 3 is gated on step 1 only, and the check looks just at the first
        // semicolon-separated entry. For example, " ;/a" splits into [" ", "/a"]; the first entry
        // trims to nothing, so the step stays undone even though a second folder is listed.
        // Marking step 3 done does not move the highlight; the all-done check clears it.
        if (step1Done && step3Done) {
            step3Image.setBackgroundResource(R.drawable.step_done);
        }
        else if (step1Done && localFolders.length > 0 && localFolders[0].trim().length() > 0) {
            step3Done = true;
            animateDone(step3Image);
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // all steps are done
        ///////////////////////////////////////////////////////////////////////////////////////
        if (step1Done && step2Done && step3Done) {

            // remove highlight for container
            highlightContainer(null);
        }

        // button to complete setup
        btnCompleteSetup.setEnabled(step1Done && step2Done && step3Done);
    }

    /**
     * The flags are checked again here because the button's enabled state is only set in onStart.
     * The Connection takes its values from preferences, not from the instance fields. Afterwards
     * the account, folder id and folder strings are cleared, so a later wizard run starts empty.
     */
    @Click(R.id.btnCompleteSetup)
    protected void completeSetupClicked() {
        if (step1Done && step2Done && step3Done) {

            // create connection
            Connection conn = new Connection();
            conn.setAccountId(StartupApplication.getPreferences().lastAccountId().get());
            conn.setRemoteEntryId(StartupApplication.getPreferences().lastRemoteFolderId().get());
            conn.setLocalFolders(StartupApplication.getPreferences().localFolders().get());
            conn.setRemoteFolders(StartupApplication.getPreferences().remoteFolders().get());

            // save connection
            DaoHelper.save(conn, null);

            // clear last values
            StartupApplication.getPreferences().lastAccountId().put(-1L);
            StartupApplication.getPreferences().lastRemoteFolderId().put(-1L);
            StartupApplication.getPreferences().localFolders().put("");
            StartupApplication.getPreferences().remoteFolders().put("");
            StartupApplication.getPreferences().finishedWizard().put(false);

            // show connection list
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace without addToBackStack means pressing back from the connection list does not
            // return to the wizard.
            transaction.replace(R.id.fragmentContainer,
                    ConnectionFragment_.builder().showSuccessScreen(true).build());
            transaction.commit();
        }
    }

    /**
     * All three containers are cleared to transparent, then the given one is tinted light gray;
     * null leaves none highlighted. When onStart calls this several times in one pass, the last
     * call wins.
     */
    private void highlightContainer(View view) {
        containerStep1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        containerStep2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        containerStep3.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (view != null) {
            view.setBackgroundColor(Color.parseColor("#d3d3d3"));
        }
    }

    @UiThread
    protected void animateDone(final View view) {
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.card_flip_left_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundResource(R.drawable.step_done);

                Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.card_flip_left_in);
                view.startAnimation(inAnimation);
            }
        });

        view.startAnimation(outAnimation);
    }

    @UiThread
    protected void animateUndone(final View view) {
        // This is the same two-stage flip as animateDone but ends on step_notdone; it is used when
        // an account change undoes step 2.
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.card_flip_left_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundResource(R.drawable.step_notdone);

                Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.card_flip_left_in);
                view.startAnimation(inAnimation);
            }
        });

        view.startAnimation(outAnimation);
    }

    @Click(R.id.containerStep1)
    protected void step1Clicked() {

        // show add account fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Step 1 is always reachable. The back stack entry means pressing back restores this
        // fragment and re-runs onStart.
        transaction.replace(R.id.fragmentContainer, AddAccountFragment_.builder().build());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Click(R.id.containerStep2)
    protected void step2Clicked() {
        // Taps do nothing until step 1 is done.
        if (step1Done) {

            // show remote folder browser fragment
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, FolderBrowserFragment_.builder().build());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Click(R.id.containerStep3)
    protected void step3Clicked() {

        // This requires step 2, a stricter gate than the one onStart uses to mark step 3 done,
        // which checks only step 1.
        if (step2Done) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, ChooseLocalFoldersFragment_.builder().build());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
