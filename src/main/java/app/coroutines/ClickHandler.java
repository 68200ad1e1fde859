/*
 * Routes clicks from many screens through one listener: action picks a branch, and target is cast
 * to the screen or dialog that branch acts on. Most branches make one call, such as clearing a
 * selection, finishing, dismissing, or starting WinningActivity or AddFundsActivity. Three
 * branches first check input and then launch a coroutine on the IO dispatcher. These place jodi
 * bids, request a password reset, and place single-digit bulk bids. Each changes the screen first
 * (a disabled submit button or a loading state) and hands the activity to the launched function.
 * Any action value not matched below falls to the wallet branch.
 */
package app.coroutines;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evremex.xsi.ui.AddFundsActivity;
import com.evremex.xsi.ui.DoublePanaBulkActivity;
import com.evremex.xsi.ui.FullSangamActivity;
import com.evremex.xsi.ui.JodiActivity;
import com.evremex.xsi.ui.JodiBulkActivity;
import com.evremex.xsi.ui.LoginActivity;
import com.evremex.xsi.ui.MainGaliDisawarActivity;
import com.evremex.xsi.ui.MainStarlineActivity;
import com.evremex.xsi.ui.MotorActivity;
import com.evremex.xsi.ui.PassbookActivity;
import com.evremex.xsi.ui.SingleDigitActivity;
import com.evremex.xsi.ui.SingleDigitBulkActivity;
import com.evremex.xsi.ui.SinglePanaBulkActivity;
import com.evremex.xsi.ui.WinningActivity;

import app.utils.PrefManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;

    /**
     * The action value and target type are not checked together here; a mismatch only shows up as
     * a ClassCastException on click.
     */
    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                DoublePanaBulkActivity doublePanaBulkActivity = (DoublePanaBulkActivity) this.target;
                Intrinsics.checkNotNullParameter(doublePanaBulkActivity, "this$0");
                doublePanaBulkActivity.clearSelection();
                return;
            case 1:
                FullSangamActivity fullSangamActivity = (FullSangamActivity) this.target;
                Intrinsics.checkNotNullParameter(fullSangamActivity, "this$0");
                fullSangamActivity.finish();
                return;
            case 2:
                AppCompatDialog bottomSheetDialog = (BottomSheetDialog) this.target;
                Intrinsics.checkNotNullParameter(bottomSheetDialog, "$dialog");
                bottomSheetDialog.dismiss();
                return;
            case 3:
                JodiActivity jodiActivity = (JodiActivity) this.target;
                Intrinsics.checkNotNullParameter(jodiActivity, "this$0");
                // Reads the activity's own bid list directly; it is not copied before summing.
                ArrayList<JodiBid> bids = jodiActivity.bids;
                // The empty check runs before the session check, so an empty list gets this toast
                // even when the session is closed.
                if (bids.isEmpty()) {
                    jodiActivity.showToast("Please add at least one bid");
                    return;
                }
                // A closed session returns here without any toast from this branch.
                if (!jodiActivity.isSessionOpen()) {
                    return;
                }
                PrefManager prefManager = jodiActivity.prefManager;
                if (prefManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                    throw null;
                }
                String mobile = prefManager.getMobile();
                // Null, empty and whitespace-only mobiles are all treated as missing, and a
                // non-null value is trimmed before it is sent.
                String trimmedMobile = mobile != null ? StringsKt.trim(mobile).toString() : null;
                if (trimmedMobile == null || trimmedMobile.length() == 0) {
                    jodiActivity.showToast("Missing user mobile, please re-login");
                    return;
                }
                // The points are summed as an int and passed as a double; for example, bids of 10,
                // 20 and 5 give 35, sent as 35.0.
                int jodiTotal = 0;
                for (JodiBid bid : bids) {
                    jodiTotal += bid.points;
                }
                double jodiPoints = jodiTotal;
                TextView jodiSubmitButton = jodiActivity.btnSubmit;
                if (jodiSubmitButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                    throw null;
                }
                // The button is disabled before the launch so a second tap cannot start another
                // submit while one is running; this branch never re-enables it.
                jodiSubmitButton.setEnabled(false);
                jodiSubmitButton.setText("Submitting...");
                // submits the bids on a background coroutine scope
                kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        (scope, cont) -> SubmitJodiBidsKt.submitBids(jodiActivity, trimmedMobile, jodiPoints, cont));
                return;
            case 4:
                JodiBulkActivity jodiBulkActivity = (JodiBulkActivity) this.target;
                Intrinsics.checkNotNullParameter(jodiBulkActivity, "this$0");
                EditText etJodi = jodiBulkActivity.etJodi;
                if (etJodi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etJodi");
                    throw null;
                }
                // The input is trimmed before its length is checked, so " 5 " becomes "5" and then
                // "05".
                String jodi = StringsKt.trim((CharSequence) etJodi.getText().toString()).toString();
                if (jodi.length() > 0) {
                    // a single digit is padded to a two-digit jodi, longer input is ignored
                    if (jodi.length() == 1) {
                        jodi = "0".concat(jodi);
                    } else if (jodi.length() != 2) {
                        return;
                    }
                    // Only length is checked here, so any one- or two-character text reaches
                    // addJodi.
                    jodiBulkActivity.addJodi(jodi);
                } else {
                    jodiBulkActivity.showToast("Please enter a Jodi number");
                }
                return;
            case 5:
                Dialog dialog = (Dialog) this.target;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                return;
            case 6:
                LoginActivity loginActivity = (LoginActivity) this.target;
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                EditText etMobile = loginActivity.etMobile;
                if (etMobile == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                    throw null;
                }
                // Three outcomes: empty input shows a message and focuses the field; exactly 10
                // characters goes on to the support check and request; any other length shows the
                // 10-digit message and focuses the field. Only the length is tested, not the
                // characters.
                String enteredMobile = StringsKt.trim((CharSequence) etMobile.getText().toString()).toString();
                View focusView;
                if (enteredMobile.length() == 0) {
                    loginActivity.showMessage("Please enter your mobile number first");
                    focusView = loginActivity.etMobile;
                    if (focusView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                } else {
                    if (enteredMobile.length() == 10) {
                        // When this check on whatsappNumber is true, an error is shown and no
                        // request is made.
                        if (StringsKt.isBlank(loginActivity.whatsappNumber)) {
                            loginActivity.showMessage("Support not available. Please try again later.");
                            return;
                        }
                        // The loading state is set before the coroutine starts, so the request can
                        // never begin without it.
                        loginActivity.setLoading(true);
                        kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> RequestPasswordResetKt.requestPasswordReset(loginActivity, enteredMobile, cont));
                        return;
                    }
                    loginActivity.showMessage("Please enter a valid 10-digit mobile number");
                    focusView = loginActivity.etMobile;
                    if (focusView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                }
                // Only the two error paths reach here; the request path and the missing-support
                // path return earlier without moving focus.
                focusView.requestFocus();
                return;
            case 7:
                MainGaliDisawarActivity mainGaliDisawarActivity = (MainGaliDisawarActivity) this.target;
                Intrinsics.checkNotNullParameter(mainGaliDisawarActivity, "this$0");
                // Actions 7 and 8 open the same WinningActivity and differ only in the
                // extra_initial_section value.
                Intent galiIntent = new Intent(mainGaliDisawarActivity, WinningActivity.class);
                galiIntent.putExtra("extra_initial_section", "GALI_DISAWAR_BID");
                mainGaliDisawarActivity.startActivity(galiIntent);
                return;
            case 8:
                MainStarlineActivity mainStarlineActivity = (MainStarlineActivity) this.target;
                Intrinsics.checkNotNullParameter(mainStarlineActivity, "this$0");
                Intent starlineIntent = new Intent(mainStarlineActivity, WinningActivity.class);
                starlineIntent.putExtra("extra_initial_section", "STARLINE_BID");
                mainStarlineActivity.startActivity(starlineIntent);
                return;
            case 9:
                MotorActivity motorActivity = (MotorActivity) this.target;
                Intrinsics.checkNotNullParameter(motorActivity, "this$0");
                // When forceOpenSessionOnly is set, the tap does nothing.
                if (!motorActivity.forceOpenSessionOnly) {
                    PopupMenu popupMenu = new PopupMenu(motorActivity, view);
                    // Item id 1 is Open and id 2 is Close; each item is enabled only while its
                    // session flag is true, and the chosen id goes to SessionMenuClickHandler.
                    MenuItem openItem = popupMenu.getMenu().add(0, 1, 0, "Open");
                    Intrinsics.checkNotNullExpressionValue(openItem, "popup.menu.add(0, 1, 0, \"Open\")");
                    MenuItem closeItem = popupMenu.getMenu().add(0, 2, 0, "Close");
                    Intrinsics.checkNotNullExpressionValue(closeItem, "popup.menu.add(0, 2, 0, \"Close\")");
                    openItem.setEnabled(motorActivity.openSessionActive);
                    closeItem.setEnabled(motorActivity.closeSessionActive);
                    popupMenu.setOnMenuItemClickListener(new SessionMenuClickHandler(motorActivity, 1));
                    popupMenu.show();
                    return;
                }
                return;
            case 10:
                PassbookActivity passbookActivity = (PassbookActivity) this.target;
                Intrinsics.checkNotNullParameter(passbookActivity, "this$0");
                // Moves the passbook calendar one day forward, then reloads the screen for the new
                // date.
                passbookActivity.calendar.add(Calendar.DATE, 1);
                // Calendar.add carries across month and year ends, so 31 December moves to 1
                // January.
                passbookActivity.resetToDate();
                return;
            case 11:
                SingleDigitActivity singleDigitActivity = (SingleDigitActivity) this.target;
                Intrinsics.checkNotNullParameter(singleDigitActivity, "this$0");
                singleDigitActivity.finish();
                return;
            case 12:
                SingleDigitBulkActivity singleDigitBulkActivity = (SingleDigitBulkActivity) this.target;
                Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
                // A null from parseTime skips that session's time check, leaving only the
                // availability flags to decide whether the submit goes ahead.
                String session = singleDigitBulkActivity.sessionState;
                LocalTime now = LocalTime.now();
                LocalTime openCutoff = singleDigitBulkActivity.parseTime(singleDigitBulkActivity.openTime);
                LocalTime closeCutoff = singleDigitBulkActivity.parseTime(singleDigitBulkActivity.closeTime);
                boolean canSubmit;
                // Reaching the cutoff exactly counts as closed, because of the isAfter-or-equal
                // test. When the Open session closes, the screen switches to Close if that is
                // still available, but this tap still submits nothing and the user must tap again.
                if (session.startsWith("Open") && openCutoff != null && (now.isAfter(openCutoff) || Intrinsics.areEqual(now, openCutoff))) {
                    singleDigitBulkActivity.showToast("Open session is closed! Closed at " + singleDigitBulkActivity.openTime);
                    singleDigitBulkActivity.openSessionAvailable = false;
                    singleDigitBulkActivity.updateSessionPill();
                    if (singleDigitBulkActivity.closeSessionAvailable) {
                        singleDigitBulkActivity.sessionState = "Close";
                        singleDigitBulkActivity.updateSessionPill();
                    }
                    canSubmit = false;
                } else if (session.startsWith("Close") && closeCutoff != null && (now.isAfter(closeCutoff) || Intrinsics.areEqual(now, closeCutoff))) {
                    singleDigitBulkActivity.showToast("Close session is closed! Closed at " + singleDigitBulkActivity.closeTime);
                    singleDigitBulkActivity.closeSessionAvailable = false;
                    singleDigitBulkActivity.updateSessionPill();
                    canSubmit = false;
                } else if (!singleDigitBulkActivity.openSessionAvailable && !singleDigitBulkActivity.closeSessionAvailable) {
                    singleDigitBulkActivity.showToast("Market is now fully closed!");
                    singleDigitBulkActivity.finish();
                    canSubmit = false;
                } else {
                    canSubmit = true;
                }
                if (canSubmit) {
                    Set<Integer> selectedDigits = singleDigitBulkActivity.selectedDigits;
                    if (selectedDigits.isEmpty()) {
                        singleDigitBulkActivity.showToast("Please select at least one digit");
                        return;
                    }
                    EditText etPoints = singleDigitBulkActivity.etPoints;
                    if (etPoints == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }
                    String pointsText = StringsKt.trim((CharSequence) etPoints.getText().toString()).toString();
                    // The points must parse as a positive int: "0", "-5", "abc" and text too large
                    // for an int are all rejected.
                    if (pointsText.length() == 0 || StringsKt.toIntOrNull(pointsText) == null || Integer.parseInt(pointsText) <= 0) {
                        singleDigitBulkActivity.showToast("Please enter valid points");
                        return;
                    }
                    EditText pointsField = singleDigitBulkActivity.etPoints;
                    if (pointsField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }
                    // The field is parsed again to get the value used; the check above has already
                    // rejected text that does not give a positive int.
                    Integer parsedPoints = StringsKt.toIntOrNull(StringsKt.trim(pointsField.getText().toString()).toString());
                    int points = parsedPoints != null ? parsedPoints.intValue() : 0;
                    ArrayList<DigitBid> digitBids = new ArrayList<>();
                    // The digits are sorted ascending, so bids are built in digit order and all
                    // carry the same points. Each id is the current millis, then "_", then the
                    // digit, so the digit suffix keeps ids within one submit distinct even when
                    // they share a millis value. The session is stored twice, once as shown and
                    // once lowercased with the default locale.
                    for (Object selected : kotlin.collections.CollectionsKt.sorted(selectedDigits)) {
                        int digit = ((Number) selected).intValue();
                        digitBids.add(new DigitBid(points, System.currentTimeMillis() + "_" + digit, String.valueOf(digit), session, session.toLowerCase(Locale.getDefault())));
                    }
                    PrefManager bulkPrefManager = singleDigitBulkActivity.prefManager;
                    if (bulkPrefManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                        throw null;
                    }
                    String storedMobile = bulkPrefManager.getMobile();
                    String bulkMobile = storedMobile != null ? StringsKt.trim(storedMobile).toString() : null;
                    if (bulkMobile == null || bulkMobile.length() == 0) {
                        singleDigitBulkActivity.showToast("Missing user mobile, please re-login");
                        return;
                    }
                    // The total is the points times the number of selected digits; for example,
                    // three digits at 50 points give 150, sent as 150.0.
                    int bulkTotal = 0;
                    for (DigitBid digitBid : digitBids) {
                        bulkTotal += digitBid.points;
                    }
                    double totalPoints = bulkTotal;
                    TextView bulkSubmitButton = singleDigitBulkActivity.btnSubmit;
                    if (bulkSubmitButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                        throw null;
                    }
                    // As in the jodi branch, the button stays disabled after this launch; this
                    // listener never re-enables it.
                    bulkSubmitButton.setEnabled(false);
                    bulkSubmitButton.setText("Submitting...");
                    kotlinx.coroutines.BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                            (scope, cont) -> BulkBidSubmitterKt.submitBulkBids(bulkMobile, totalPoints, digitBids, singleDigitBulkActivity, cont));
                }
                return;
            case 13:
                SinglePanaBulkActivity singlePanaBulkActivity = (SinglePanaBulkActivity) this.target;
                Intrinsics.checkNotNullParameter(singlePanaBulkActivity, "this$0");
                singlePanaBulkActivity.resetSelection();
                return;
            default:
                // Reached for any action value other than 0 to 13, including negative ones; the
                // target must be an AppCompatActivity.
                Context context = (AppCompatActivity) this.target;
                Intrinsics.checkNotNullParameter(context, "$this_setupWalletUpiIconNavigation");
                context.startActivity(new Intent(context, AddFundsActivity.class));
                return;
        }
    }
}
