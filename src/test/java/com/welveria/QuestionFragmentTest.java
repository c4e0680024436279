/*
 * Robolectric tests of the question screen reached from a list's first row, in two modes: from the
 * mock-test button each answer opens a dialog titled Correct or Wrong and OK moves on; from the
 * practice button a timer shows and answers move on without dialogs. Both end on resultFragment,
 * whose percentage and heading are checked, and the last test calls testCompleted directly to pin
 * the pass mark at 80. The helpers pick the first row, tick a radio button, press the question
 * button, and read or confirm the latest dialog.
 */
package com.welveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {

    /**
     * The type button decides the mode: in the tests below mockupButton gives the answer dialogs
     * and practiceButton gives the timer.
     */
    private static MainActivity startFirstRow(int typeButton) {
        MainActivity main = App.open(App.register(0));
        App.click(main, typeButton);
        App.list(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("questionFragment", App.shown(main));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Ticks an option and presses the question's button; returns the answer dialog's title, if one shows. */
    private static String answer(MainActivity main, int option) {
        // The reset keeps a dialog from an earlier answer from being taken for this one, so null
        // means this press showed no dialog.
        ShadowAlertDialog.reset();
        // Option 0 presses without ticking anything; each mode then answers with a toast instead.
        if (option != 0) {
            main.findViewById(option).performClick();
        }
        App.click(main, R.id.fragment_question_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_answer_title_text_view)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the next question or the result fragment be in place before the caller reads
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void revealModeShowsEachAnswerInADialogAndFinishShowsTheResult() {
        MainActivity main = startFirstRow(R.id.mockupButton);
        assertEquals(View.GONE, main.findViewById(R.id.timer_text).getVisibility());
        assertNull(answer(main, 0));
        assertEquals("Answer the question before checking answer", ShadowToast.getTextOfLatestToast());

        assertEquals("1. The band scale goes up to", text(main, R.id.fragment_question_question_text_view));
        // Option three is right for the first question.
        assertEquals("Correct", answer(main, R.id.fragment_question_option_radio_button_three));
        ok();
        assertEquals("2. How many sections does the reading test have?", text(main, R.id.fragment_question_question_text_view));
        assertEquals("Wrong", answer(main, R.id.fragment_question_option_radio_button_one));
        // A wrong answer's dialog names the right option, and on the last question the button
        // already reads finish before OK is pressed.
        assertEquals("Correct Answer : three",
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_answer_message_text_view)).getText().toString());
        assertEquals(main.getString(R.string.finish), text(main, R.id.fragment_question_button));
        ok();

        assertEquals("resultFragment", App.shown(main));
        // One right out of two gives "50.00%", which is under the pass mark, so the failed heading
        // shows.
        assertEquals("50.00%", text(main, R.id.fragment_result_your_result_text_view));
        assertEquals(main.getString(R.string.result_heading_failed), text(main, R.id.fragment_result_head_text_view));
        App.click(main, R.id.fragment_result_retake_quiz_button);
        assertEquals("subjectTypeFragment", App.shown(main));
    }

    @Test
    public void practiceModeScoresSilentlyUnderTheTimerAndTheResultFollowsTheLastQuestion() {
        MainActivity main = startFirstRow(R.id.practiceButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.timer_text).getVisibility());
        assertNull(answer(main, 0));
        assertEquals("Answer the question before continuing", ShadowToast.getTextOfLatestToast());

        // In practice mode a right answer shows no dialog and goes straight on to question "2. ".
        assertNull(answer(main, R.id.fragment_question_option_radio_button_three));
        assertTrue(text(main, R.id.fragment_question_question_text_view).startsWith("2. "));
        assertNull(answer(main, R.id.fragment_question_option_radio_button_two));

        // The last answer opens the result with no finish dialog: two right out of two gives
        // "100.00%" and the passed heading.
        assertEquals("resultFragment", App.shown(main));
        assertEquals("100.00%", text(main, R.id.fragment_result_your_result_text_view));
        assertEquals(main.getString(R.string.result_heading_passed), text(main, R.id.fragment_result_head_text_view));
        // Four hours of looper time let any pending timer work run; the result fragment and its
        // score must stay as they were.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertEquals("resultFragment", App.shown(main));
        assertEquals("100.00%", text(main, R.id.fragment_result_your_result_text_view));
        App.click(main, R.id.fragment_result_finish_button);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theResultPassesAtEightyAndFailsBelow() {
        MainActivity main = App.open(App.register(0));
        // The score is passed as text; "80.0" passes and "79.99" fails, so the mark of 80 counts
        // as a pass.
        main.testCompleted("80.0");
        App.shown(main);
        assertEquals(main.getString(R.string.result_heading_passed), text(main, R.id.fragment_result_head_text_view));
        main.testCompleted("79.99");
        App.shown(main);
        assertEquals(main.getString(R.string.result_heading_failed), text(main, R.id.fragment_result_head_text_view));
    }
}
