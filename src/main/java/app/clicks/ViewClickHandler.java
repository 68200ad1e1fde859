/*
 * Handles taps for many screens through one listener: each instance holds an integer action and a
 * target object, and onClick switches on the action, casts the target to the screen type that
 * branch expects and works directly on that screen's fields. Most branches read and trim text
 * inputs, check them in a fixed order and stop at the first failure with a toast or field error.
 * When input passes, a branch either updates local state and lists, opens a popup, date picker or
 * another screen, or launches a coroutine that does the saving or submitting. Several submit
 * branches disable their button before launching so the same data is not sent twice while the
 * coroutine runs. A required view or field that was never set ends the tap with
 * UninitializedPropertyAccessException naming that property. Actions 18 and 19 go to two private
 * helpers that build Open/Close session popups.
 */
package app.clicks;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.coroutines.DigitBid;
import app.coroutines.CheckMobileAndProceedKt;
import app.coroutines.DateSelectionListener;
import app.coroutines.PanaGameTypeComparator;
import app.coroutines.PanaBid;
import app.coroutines.PasswordChangeTaskKt;
import app.coroutines.PerformLoginCoroutineKt;
import app.coroutines.PopupMenuItemClick;
import app.coroutines.SaveBankDetailsTask;
import app.coroutines.SaveProfileTask;
import app.coroutines.SignupCoroutine;
import app.coroutines.SubmitBidsCoroutineKt;
import app.utils.PrefManager;



import com.evremex.xsi.ui.BankDetailsActivity;
import com.evremex.xsi.ui.ChangePasswordActivity;
import com.evremex.xsi.ui.DoublePanaBulkActivity;
import com.evremex.xsi.ui.FullSangamActivity;
import com.evremex.xsi.ui.GroupJodiActivity;
import com.evremex.xsi.ui.JodiActivity;
import com.evremex.xsi.ui.LoginActivity;
import com.evremex.xsi.ui.MainGaliDisawarActivity;
import com.evremex.xsi.ui.MainStarlineActivity;
import com.evremex.xsi.ui.PannaActivity;
import com.evremex.xsi.ui.PassbookActivity;
import com.evremex.xsi.ui.ProfileActivity;
import com.evremex.xsi.ui.SPDPTPActivity;
import com.evremex.xsi.ui.SignupActivity;
import com.evremex.xsi.ui.SingleDigitActivity;
import com.evremex.xsi.ui.SingleDigitBulkActivity;
import com.evremex.xsi.ui.SinglePanaBulkActivity;
import com.evremex.xsi.ui.SubmitFullSangamCoroutine;
import com.evremex.xsi.ui.AddJodiBidKt;
import com.evremex.xsi.ui.AddPanaBidKt;
import com.evremex.xsi.ui.WalletActivity;
import com.evremex.xsi.ui.WinningActivity;



import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.lifecycle.LifecycleOwnerKt;



import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One click listener shared by many screens. action picks the branch, and target must be the
 * type that branch casts to, or the cast throws ClassCastException.
 */
public final class ViewClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 19 each have their own case, and any other value falls
     * to the default branch, which treats the target as a WalletActivity.
     */
    public final int action;
    /**
     * Held as a plain Object and cast on every click, so a mismatch between action and target type
     * only shows up when the view is tapped.
     */
    public final Object target;

    /**
     * Stores the pair without checking it, so any action and target combination is accepted here
     * and only checked by the cast in onClick.
     */
    public ViewClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /**
     * Each case returns on its own, so at most one branch runs per tap; the view argument is used
     * only as the anchor for the popup menus.
     */
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // With no input view the tap does nothing, and notifyCleared is skipped too.
                InputClearable inputClearable = (InputClearable) this.target;
                EditText editText = inputClearable.input;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        // Clears the existing Editable in place instead of setting a new string.
                        text.clear();
                    }
                    // Runs whenever the input view exists, even if getText returned null and
                    // nothing was cleared.
                    inputClearable.notifyCleared();
                    return;
                }
                return;
            }
            case 1:
                ((Resettable) this.target).reset();
                return;
            case 2: {
                // Flips one text view between masked and plain display while keeping the caret
                // where the user left it.
                PasswordVisibilityToggle passwordVisibilityToggle = (PasswordVisibilityToggle) this.target;
                TextView textView = passwordVisibilityToggle.passwordView;
                if (textView != null) {
                    // Read before the transformation changes, because the text is redisplayed by
                    // the swap and the caret position is restored from this value afterwards.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentView = passwordVisibilityToggle.passwordView;
                    // True when the view is currently masked by a PasswordTransformationMethod;
                    // any other transformation, or none, counts as visible.
                    boolean isHidden = currentView != null && currentView.getTransformationMethod() instanceof PasswordTransformationMethod;
                    // Masked text gets null and becomes readable; readable text gets the shared
                    // password mask. Two taps in a row bring the view back to where it started.
                    passwordVisibilityToggle.passwordView.setTransformationMethod(!isHidden ? PasswordTransformationMethod.getInstance() : null);
                    // A negative value means the view had no selection, so nothing is restored.
                    if (selectionEnd >= 0) {
                        passwordVisibilityToggle.passwordView.setSelection(selectionEnd);
                    }
                    // Called after the swap so that whatever it reads reflects the new masked or
                    // plain state.
                    passwordVisibilityToggle.refreshState();
                    return;
                }
                return;
            }
            case 3: {
                // Validates and saves bank details for the signed-in user. The mobile number from
                // PrefManager identifies the user and is passed to the save task.
                BankDetailsActivity bankDetailsActivity = (BankDetailsActivity) this.target;
                Intrinsics.checkNotNullParameter(bankDetailsActivity, "this$0");
                PrefManager prefManager = bankDetailsActivity.prefManager;
                // A missing PrefManager throws at the bottom of this case, while a PrefManager
                // that returns no mobile ends the tap quietly with no message.
                if (prefManager != null) {
                    String userMobile = prefManager.getMobile();
                    if (userMobile != null) {
                        EditText holderInput = bankDetailsActivity.accountHolderInput;
                        if (holderInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("etHolder");
                            throw null;
                        }
                        Editable holderText = holderInput.getText();
                        // Each field is trimmed, and a null Editable is treated as an empty string
                        // so the length checks below never see null.
                        String holder = holderText != null ? StringsKt.trim(holderText.toString()).toString() : null;
                        if (holder == null) {
                            holder = "";
                        }
                        EditText accountInput = bankDetailsActivity.accountNumberInput;
                        if (accountInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("etAccount");
                            throw null;
                        }
                        Editable accountText = accountInput.getText();
                        String account = accountText != null ? StringsKt.trim(accountText.toString()).toString() : null;
                        if (account == null) {
                            account = "";
                        }
                        EditText ifscInput = bankDetailsActivity.ifscInput;
                        if (ifscInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("etIfsc");
                            throw null;
                        }
                        Editable ifscText = ifscInput.getText();
                        String ifscRaw = ifscText != null ? StringsKt.trim(ifscText.toString()).toString() : null;
                        if (ifscRaw == null) {
                            ifscRaw = "";
                        }
                        // Uppercasing with Locale.ROOT gives the same result on every device
                        // language, so "abcd0123456" becomes "ABCD0123456" before the length check
                        // and the save.
                        Locale locale = Locale.ROOT;
                        String ifsc = ifscRaw.toUpperCase(locale);
                        Intrinsics.checkNotNullExpressionValue(ifsc, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                        EditText bankInput = bankDetailsActivity.bankNameInput;
                        if (bankInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("etBank");
                            throw null;
                        }
                        Editable bankText = bankInput.getText();
                        String bankName = bankText != null ? StringsKt.trim(bankText.toString()).toString() : null;
                        if (bankName == null) {
                            bankName = "";
                        }
                        EditText branchInput = bankDetailsActivity.branchInput;
                        if (branchInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("etBranch");
                            throw null;
                        }
                        Editable branchText = branchInput.getText();
                        String branchRaw = branchText != null ? StringsKt.trim(branchText.toString()).toString() : null;
                        String branch = branchRaw != null ? branchRaw : "";
                        // Checks run in order holder, account, IFSC present, IFSC length; only the
                        // first failing field gets an error and focus. Bank name and branch are
                        // never checked and may be saved empty.
                        if (holder.length() == 0) {
                            TextView holderView = bankDetailsActivity.accountHolderInput;
                            if (holderView != null) {
                                holderView.setError("Account holder name is required");
                                TextView focusView = bankDetailsActivity.accountHolderInput;
                                if (focusView != null) {
                                    focusView.requestFocus();
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("etHolder");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("etHolder");
                            throw null;
                        } else if (account.length() == 0) {
                            TextView accountView = bankDetailsActivity.accountNumberInput;
                            if (accountView != null) {
                                accountView.setError("Account number is required");
                                TextView focusView = bankDetailsActivity.accountNumberInput;
                                if (focusView != null) {
                                    focusView.requestFocus();
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("etAccount");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("etAccount");
                            throw null;
                        } else if (ifsc.length() == 0) {
                            TextView ifscView = bankDetailsActivity.ifscInput;
                            if (ifscView != null) {
                                ifscView.setError("IFSC code is required");
                                TextView focusView = bankDetailsActivity.ifscInput;
                                if (focusView != null) {
                                    focusView.requestFocus();
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("etIfsc");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("etIfsc");
                            throw null;
                        } else if (ifsc.length() != 11) {
                            TextView ifscView = bankDetailsActivity.ifscInput;
                            if (ifscView != null) {
                                ifscView.setError("IFSC code must be 11 characters");
                                TextView focusView = bankDetailsActivity.ifscInput;
                                if (focusView != null) {
                                    focusView.requestFocus();
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("etIfsc");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("etIfsc");
                            throw null;
                        } else {
                            // The loading state and the disabled save button are set before the
                            // launch, so a second tap cannot start another save while this one
                            // runs.
                            bankDetailsActivity.setLoading(true);
                            View saveButton = bankDetailsActivity.saveButton;
                            if (saveButton != null) {
                                saveButton.setEnabled(false);
                                // Gets the trimmed values, with the IFSC uppercased, plus the
                                // activity so the task can report back to the screen.
                                SaveBankDetailsTask task = new SaveBankDetailsTask(userMobile, holder, account, ifsc, bankName, branch, bankDetailsActivity);
                                // Runs on the IO dispatcher in a fresh CoroutineScope that is not
                                // tied to the activity's lifecycle, unlike cases 4 and 14, which
                                // use the lifecycle scope.
                                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> task.execute(c));
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnSave");
                            throw null;
                        }
                    }
                    // Reached when PrefManager exists but returns a null mobile; the form is not
                    // checked and the user sees no message.
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                throw null;
            }
            case 4: {
                // Validates a password change and hands the trimmed current and new passwords to a
                // background task.
                ChangePasswordActivity changePasswordActivity = (ChangePasswordActivity) this.target;
                Intrinsics.checkNotNullParameter(changePasswordActivity, "this$0");
                EditText currentInput = changePasswordActivity.currentPasswordInput;
                if (currentInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etCurrentPassword");
                    throw null;
                }
                // getText is used without a null check here, unlike the bank and profile branches,
                // and the trimmed text is what gets compared and sent.
                String currentPassword = StringsKt.trim(currentInput.getText().toString()).toString();
                EditText newInput = changePasswordActivity.newPasswordInput;
                if (newInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etNewPassword");
                    throw null;
                }
                String newPassword = StringsKt.trim(newInput.getText().toString()).toString();
                EditText confirmInput = changePasswordActivity.confirmPasswordInput;
                if (confirmInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etConfirmPassword");
                    throw null;
                }
                String confirmPassword = StringsKt.trim(confirmInput.getText().toString()).toString();
                // Order of checks: current present, new present, new at least 4 characters,
                // confirm present, new equals confirm, new differs from current. Each failure
                // shows a toast and focuses the field involved.
                if (currentPassword.length() == 0) {
                    changePasswordActivity.showToast("Please enter current password");
                    EditText focusInput = changePasswordActivity.currentPasswordInput;
                    if (focusInput != null) {
                        focusInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etCurrentPassword");
                        throw null;
                    }
                } else if (newPassword.length() == 0) {
                    changePasswordActivity.showToast("Please enter new password");
                    EditText focusInput = changePasswordActivity.newPasswordInput;
                    if (focusInput != null) {
                        focusInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etNewPassword");
                        throw null;
                    }
                } else if (newPassword.length() < 4) {
                    changePasswordActivity.showToast("New password must be at least 4 characters");
                    EditText focusInput = changePasswordActivity.newPasswordInput;
                    if (focusInput != null) {
                        focusInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etNewPassword");
                        throw null;
                    }
                } else if (confirmPassword.length() == 0) {
                    changePasswordActivity.showToast("Please confirm new password");
                    EditText focusInput = changePasswordActivity.confirmPasswordInput;
                    if (focusInput != null) {
                        focusInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etConfirmPassword");
                        throw null;
                    }
                } else if (!Intrinsics.areEqual(newPassword, confirmPassword)) {
                    changePasswordActivity.showToast("Passwords do not match");
                    EditText focusInput = changePasswordActivity.confirmPasswordInput;
                    if (focusInput != null) {
                        focusInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etConfirmPassword");
                        throw null;
                    }
                } else if (Intrinsics.areEqual(currentPassword, newPassword)) {
                    changePasswordActivity.showToast("New password must be different from current password");
                    EditText focusInput = changePasswordActivity.newPasswordInput;
                    if (focusInput != null) {
                        focusInput.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etNewPassword");
                        throw null;
                    }
                } else {
                    // Progress is shown and the button disabled before the launch, so repeated
                    // taps cannot queue more change requests.
                    View progressBar = changePasswordActivity.progressBar;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        View changeButton = changePasswordActivity.changeButton;
                        if (changeButton != null) {
                            changeButton.setEnabled(false);
                            // Launched in the activity's lifecycleScope on the IO dispatcher, so
                            // the job is cancelled when that lifecycle is destroyed.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(changePasswordActivity), kotlinx.coroutines.Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> PasswordChangeTaskKt.changePassword(changePasswordActivity, currentPassword, newPassword, c));
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("btnChangePassword");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
            }
            case 5: {
                // Opens the Open/Close session chooser for the double pana bulk screen.
                DoublePanaBulkActivity doublePanaBulkActivity = (DoublePanaBulkActivity) this.target;
                Intrinsics.checkNotNullParameter(doublePanaBulkActivity, "this$0");
                // When the screen is locked to the open session, the tap does nothing and no menu
                // is shown.
                if (!doublePanaBulkActivity.forceOpenSessionOnly) {
                    PopupMenu popupMenu = new PopupMenu(doublePanaBulkActivity, view);
                    // Item ids 1 for Open and 2 for Close are what the click listener gets back;
                    // the same ids are used in both helper methods below.
                    MenuItem openItem = popupMenu.getMenu().add(0, 1, 0, "Open");
                    Intrinsics.checkNotNullExpressionValue(openItem, "popup.menu.add(0, 1, 0, \"Open\")");
                    MenuItem closeItem = popupMenu.getMenu().add(0, 2, 0, "Close");
                    Intrinsics.checkNotNullExpressionValue(closeItem, "popup.menu.add(0, 2, 0, \"Close\")");
                    // Unavailable sessions stay in the menu but are greyed out, so the user sees
                    // both choices and can pick only the live ones.
                    openItem.setEnabled(doublePanaBulkActivity.openSessionAvailable);
                    closeItem.setEnabled(doublePanaBulkActivity.closeSessionAvailable);
                    // The second argument, 0 here, tells the shared PopupMenuItemClick which
                    // screen it serves; the two helpers below pass 1 and 2.
                    popupMenu.setOnMenuItemClickListener(new PopupMenuItemClick(doublePanaBulkActivity, 0));
                    popupMenu.show();
                    return;
                }
                return;
            }
            case 6: {
                // Checks the full sangam bid list against the user's limit and submits it in the
                // background.
                FullSangamActivity fullSangamActivity = (FullSangamActivity) this.target;
                Intrinsics.checkNotNullParameter(fullSangamActivity, "this$0");
                ArrayList<FullSangamActivity.FullSangamBid> bids = fullSangamActivity.bids;
                // An empty list stops here, before any balance or mobile check.
                if (bids.isEmpty()) {
                    Toast.makeText(fullSangamActivity, "Please add at least one bid", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Points are summed as int, for example bids of 100 and 250 give 350.
                int totalPoints = 0;
                for (FullSangamActivity.FullSangamBid bid : bids) {
                    totalPoints += bid.getPoints();
                }
                // Only a total strictly above the limit is refused: with 350 against a limit of
                // 300 the toast reads "Need ₹350 but have ₹300", while 300 against 300 goes
                // through.
                if (totalPoints > fullSangamActivity.pointsLimit) {
                    Toast.makeText(fullSangamActivity, "Insufficient balance! Need ₹" + totalPoints + " but have ₹" + fullSangamActivity.pointsLimit, Toast.LENGTH_LONG).show();
                    return;
                }
                // This screen reads the mobile from the app's own
                // preferences file directly, not through PrefManager.
                SharedPreferences sharedPreferences = fullSangamActivity.getSharedPreferences("janta999_prefs", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere…ME, Context.MODE_PRIVATE)");
                // Reads the "user_mobile" key with null as the default; after trimming, a value
                // that is null or blank counts as missing and asks the user to log in again.
                String storedMobile = sharedPreferences.getString("user_mobile", null);
                String mobile = storedMobile != null ? StringsKt.trim(storedMobile).toString() : null;
                if (mobile == null || mobile.length() == 0) {
                    Toast.makeText(fullSangamActivity, "Missing user mobile, please re-login", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The submit button is disabled and relabelled before the launch so it cannot be
                // pressed again while the submission runs.
                View submitView = fullSangamActivity.btnSubmit;
                if (submitView != null) {
                    submitView.setEnabled(false);
                    TextView submitText = fullSangamActivity.btnSubmit;
                    if (submitText != null) {
                        submitText.setText("Submitting...");
                        // The coroutine gets the activity and the checked mobile and runs in a
                        // fresh IO scope that is not bound to the activity's lifecycle.
                        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new SubmitFullSangamCoroutine(fullSangamActivity, mobile).run(cont));
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                throw null;
            }
            case 7: {
                // Empties the selected jodi collection in place and then redraws the grid so every
                // cell shows as unselected.
                GroupJodiActivity groupJodiActivity = (GroupJodiActivity) this.target;
                Intrinsics.checkNotNullParameter(groupJodiActivity, "this$0");
                groupJodiActivity.selectedJodis.clear();
                RecyclerView.Adapter jodiGridAdapter = groupJodiActivity.jodiGridAdapter;
                if (jodiGridAdapter != null) {
                    // The grid is redrawn before updateSummary, so both the grid and the summary
                    // reflect the emptied selection.
                    jodiGridAdapter.notifyDataSetChanged();
                    groupJodiActivity.updateSummary();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("jodiGridAdapter");
                throw null;
            }
            case 8: {
                // Adds one jodi bid from the two text fields once the session check passes.
                JodiActivity jodiActivity = (JodiActivity) this.target;
                Intrinsics.checkNotNullParameter(jodiActivity, "this$0");
                // While the session is closed the tap is ignored with no message.
                if (jodiActivity.isSessionOpen()) {
                    EditText jodiInput = jodiActivity.jodiInput;
                    if (jodiInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etJodi");
                        throw null;
                    }
                    String jodiText = StringsKt.trim(jodiInput.getText().toString()).toString();
                    EditText pointsInput = jodiActivity.pointsInput;
                    if (pointsInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }
                    String pointsText = StringsKt.trim(pointsInput.getText().toString()).toString();
                    // Jodi is checked before points, so with both fields empty only "Please enter
                    // Jodi" appears.
                    if (jodiText.length() == 0) {
                        jodiActivity.showToast("Please enter Jodi");
                        return;
                    }
                    // toIntOrNull gives null for text such as "ab", and the range test rejects
                    // "-3" or "100", so only 0 to 99 pass.
                    Integer jodi = StringsKt.toIntOrNull(jodiText);
                    if (jodi == null || jodi.intValue() < 0 || jodi.intValue() > 99) {
                        jodiActivity.showToast("Please enter valid Jodi (00-99)");
                        return;
                    } else if (pointsText.length() == 0 || StringsKt.toIntOrNull(pointsText) == null || Integer.parseInt(pointsText) <= 0) {
                        jodiActivity.showToast("Please enter valid points");
                        return;
                    } else {
                        int points = Integer.parseInt(pointsText);
                        // Pads single digits with a zero, so an entry of "7" becomes "07", and
                        // "42" stays "42".
                        String formattedJodi = String.format("%02d", jodi);
                        Intrinsics.checkNotNullExpressionValue(formattedJodi, "format(format, *args)");
                        // Runs on the Main dispatcher in a fresh scope, because addJodiBid
                        // receives the activity together with the points and the padded jodi.
                        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                (s, c) -> AddJodiBidKt.addJodiBid(jodiActivity, points, formattedJodi, c));
                        return;
                    }
                } else {
                    return;
                }
            }
            case 9: {
                // Does a different job depending on the screen's STAGE: 1 checks the mobile, 2
                // logs in, 3 signs up, and any other stage ignores the tap.
                LoginActivity loginActivity = (LoginActivity) this.target;
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                // Shifting STAGE down by one gives the 0, 1 and 2 tested below; for example STAGE
                // 3 gives 2, the signup path.
                int modeIndex = loginActivity.STAGE - 1;
                if (modeIndex != 0) {
                    if (modeIndex != 1) {
                        // Signup path: reads name, mobile and PIN, and only a mobile accepted by
                        // isValidMobile reaches the name and PIN checks.
                        if (modeIndex == 2) {
                            EditText nameInput = loginActivity.etName;
                            if (nameInput == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("etName");
                                throw null;
                            }
                            String name = StringsKt.trim(nameInput.getText().toString()).toString();
                            EditText mobileInput = loginActivity.etMobile;
                            if (mobileInput == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                                throw null;
                            }
                            String mobile = StringsKt.trim(mobileInput.getText().toString()).toString();
                            EditText pinInput = loginActivity.etPin;
                            if (pinInput == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("etPin");
                                throw null;
                            }
                            String pin = StringsKt.trim(pinInput.getText().toString()).toString();
                            if (loginActivity.isValidMobile(mobile)) {
                                // Name must be at least 2 characters and the PIN at least 4 after
                                // trimming; "Al" with "1234" passes, "A" does not.
                                if (name.length() < 2) {
                                    loginActivity.showToast("Enter valid name");
                                } else if (pin.length() < 4) {
                                    loginActivity.showToast("PIN must be at least 4 digits");
                                } else {
                                    loginActivity.setLoading(true);
                                    // Loading is switched on before the background signup starts,
                                    // and the coroutine gets the trimmed name, mobile and PIN.
                                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new SignupCoroutine(name, mobile, pin, loginActivity).execute(c));
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Login path, STAGE 2: only the mobile and password fields are read, and the
                    // password must be at least 4 characters after trimming.
                    EditText mobileInput = loginActivity.etMobile;
                    if (mobileInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                    String mobile = StringsKt.trim(mobileInput.getText().toString()).toString();
                    EditText passwordInput = loginActivity.etPassword;
                    if (passwordInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPassword");
                        throw null;
                    }
                    String password = StringsKt.trim(passwordInput.getText().toString()).toString();
                    if (loginActivity.isValidMobile(mobile)) {
                        if (password.length() < 4) {
                            loginActivity.showToast("Password must be at least 4 characters");
                            return;
                        } else {
                            loginActivity.setLoading(true);
                            // Runs performLogin on IO in a fresh scope after the loading state is
                            // set.
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> PerformLoginCoroutineKt.performLogin(mobile, password, loginActivity, c));
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    // STAGE 1: only the mobile field is read; when isValidMobile accepts it, the
                    // screen goes into loading and checkMobileAndProceed runs in the background.
                    EditText mobileInput = loginActivity.etMobile;
                    if (mobileInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etMobile");
                        throw null;
                    }
                    String mobile = StringsKt.trim(mobileInput.getText().toString()).toString();
                    // A mobile that isValidMobile rejects ends the tap here with no further action
                    // in this method.
                    if (loginActivity.isValidMobile(mobile)) {
                        loginActivity.setLoading(true);
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> CheckMobileAndProceedKt.checkMobileAndProceed(mobile, loginActivity, c));
                        return;
                    }
                    return;
                }
            }
            case 10: {
                // Opens the winnings screen with the Gali Disawar section preselected through the
                // intent extra.
                MainGaliDisawarActivity mainGaliDisawarActivity = (MainGaliDisawarActivity) this.target;
                Intrinsics.checkNotNullParameter(mainGaliDisawarActivity, "this$0");
                Intent intent = new Intent(mainGaliDisawarActivity, WinningActivity.class);
                // WinningActivity reads "extra_initial_section" to choose its starting section;
                // case 11 passes a different value under the same key.
                intent.putExtra("extra_initial_section", "GALI_DISAWAR_WIN");
                mainGaliDisawarActivity.startActivity(intent);
                return;
            }
            case 11: {
                // Same as case 10 but preselects the Starline section.
                MainStarlineActivity mainStarlineActivity = (MainStarlineActivity) this.target;
                Intrinsics.checkNotNullParameter(mainStarlineActivity, "this$0");
                Intent intent = new Intent(mainStarlineActivity, WinningActivity.class);
                intent.putExtra("extra_initial_section", "STARLINE_WIN");
                mainStarlineActivity.startActivity(intent);
                return;
            }
            case 12: {
                // Adds one pana bid after checking the session and the entered pana.
                PannaActivity pannaActivity = (PannaActivity) this.target;
                Intrinsics.checkNotNullParameter(pannaActivity, "this$0");
                // The session check uses the screen's current sessionType; while that session is
                // closed the tap is ignored with no message.
                if (pannaActivity.isSessionOpen(pannaActivity.sessionType)) {
                    EditText panaInput = pannaActivity.panaInput;
                    if (panaInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPana");
                        throw null;
                    }
                    String pana = StringsKt.trim(panaInput.getText().toString()).toString();
                    EditText pointsInput = pannaActivity.pointsInput;
                    if (pointsInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }
                    String pointsText = StringsKt.trim(pointsInput.getText().toString()).toString();
                    // Order of checks: present, exactly 3 characters, all digits, in validPanas,
                    // then points. "12" fails on length and "1a2" on digits.
                    if (pana.length() == 0) {
                        pannaActivity.showToast("Please enter Pana");
                        return;
                    } else if (pana.length() != 3) {
                        pannaActivity.showToast("Please enter valid 3-digit Pana");
                        return;
                    } else {
                        // Scans each character and stops at the first that is not a digit.
                        boolean allDigits = true;
                        for (int index = 0; index < pana.length(); index++) {
                            if (!Character.isDigit(pana.charAt(index))) {
                                allDigits = false;
                                break;
                            }
                        }
                        if (!allDigits) {
                            pannaActivity.showToast("Please enter valid 3-digit Pana");
                            return;
                        }
                        // Membership in validPanas is what limits the bid to the pana family of
                        // this screen, so a 3-digit number that is not in the set is refused.
                        Set<String> validPanas = pannaActivity.validPanas;
                        if (validPanas != null) {
                            if (validPanas.contains(pana)) {
                                // Points follow the same rule as case 8: they must parse as an int
                                // and be above zero.
                                if (pointsText.length() == 0 || StringsKt.toIntOrNull(pointsText) == null || Integer.parseInt(pointsText) <= 0) {
                                    pannaActivity.showToast("Please enter valid points");
                                    return;
                                } else {
                                    int points = Integer.parseInt(pointsText);
                                    // Bids are added on the Main dispatcher with the pana string
                                    // as typed, which has already been checked to be in the valid
                                    // set.
                                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                            (s, c) -> AddPanaBidKt.addPanaBid(pannaActivity, points, pana, c));
                                    return;
                                }
                            } else {
                                // The type code picks the family name for the message: 3 is
                                // Single, 4 Double, 5 Triple, and any other code just says "Pana".
                                // For example, code 4 and input 123 give "'123' is not a valid
                                // Double Pana".
                                int panaType = pannaActivity.panaType;
                                pannaActivity.showToast("'" + pana + "' is not a valid " + (panaType != 3 ? panaType != 4 ? panaType != 5 ? "Pana" : "Triple Pana" : "Double Pana" : "Single Pana") + ". Please select from suggestions.");
                                return;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("validPanas");
                            throw null;
                        }
                    }
                } else {
                    return;
                }
            }
            case 13: {
                // Opens a date picker for the passbook screen; the chosen date goes to
                // DateSelectionListener, whose second argument 0 selects how it handles the date.
                PassbookActivity passbookActivity = (PassbookActivity) this.target;
                Intrinsics.checkNotNullParameter(passbookActivity, "this$0");
                // The month is zero-based, as DatePickerDialog expects, so the picker opens on the
                // date stored in calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(passbookActivity, new DateSelectionListener(passbookActivity, 0), passbookActivity.calendar.get(Calendar.YEAR), passbookActivity.calendar.get(Calendar.MONTH), passbookActivity.calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                return;
            }
            case 14: {
                // Validates and saves the profile name and optional email for the signed-in user.
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                EditText nameInput = profileActivity.etProfileName;
                if (nameInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etProfileName");
                    throw null;
                }
                Editable nameText = nameInput.getText();
                // A null Editable is treated as an empty string so the checks below always get a
                // value.
                String name = nameText != null ? StringsKt.trim(nameText.toString()).toString() : null;
                if (name == null) {
                    name = "";
                }
                EditText emailInput = profileActivity.etProfileEmail;
                if (emailInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etProfileEmail");
                    throw null;
                }
                Editable emailText = emailInput.getText();
                String email = emailText != null ? StringsKt.trim(emailText.toString()).toString() : null;
                if (email == null) {
                    email = "";
                }
                PrefManager prefManager = profileActivity.prefManager;
                if (prefManager != null) {
                    String userMobile = prefManager.getMobile();
                    if (userMobile != null) {
                        // Name must be at least 2 characters after trimming; it is checked before
                        // the email.
                        if (name.length() < 2) {
                            profileActivity.showToast("Enter a valid name");
                            return;
                        } else if (email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            profileActivity.showToast("Enter a valid email address");
                            return;
                        } else {
                            // The button is disabled and shows "Saving..." before the launch so
                            // the profile is not sent twice.
                            View saveView = profileActivity.btnSaveProfile;
                            if (saveView != null) {
                                saveView.setEnabled(false);
                                TextView saveText = profileActivity.btnSaveProfile;
                                if (saveText != null) {
                                    saveText.setText("Saving...");
                                    SaveProfileTask saveTask = new SaveProfileTask(userMobile, name, email, profileActivity);
                                    // Uses the activity's lifecycleScope on IO, so the save is
                                    // cancelled when that lifecycle ends.
                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(profileActivity), kotlinx.coroutines.Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> saveTask.execute(c));
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("btnSaveProfile");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnSaveProfile");
                            throw null;
                        }
                    } else {
                        // A null mobile from PrefManager ends the tap quietly, after the name and
                        // email have been read but before they are checked.
                        return;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                    throw null;
                }
            }
            case 15: {
                // Expands one digit into its single, double and triple panas for the checked types
                // and adds those not already present to the selection list.
                SPDPTPActivity spdptpActivity = (SPDPTPActivity) this.target;
                Intrinsics.checkNotNullParameter(spdptpActivity, "this$0");
                EditText digitInput = spdptpActivity.digitInput;
                if (digitInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etDigit");
                    throw null;
                }
                String digitText = StringsKt.trim(digitInput.getText().toString()).toString();
                // An empty field and a value outside 0 to 9 get separate messages; "12" and "x"
                // both get the second one.
                if (digitText.length() == 0) {
                    spdptpActivity.showToast("Please enter a digit (0-9)");
                    return;
                }
                Integer digit = StringsKt.toIntOrNull(digitText);
                if (digit == null || digit.intValue() < 0 || digit.intValue() > 9) {
                    spdptpActivity.showToast("Please enter a valid digit (0-9)");
                    return;
                }
                // Stops if none of the three type boxes is checked; each box is read only when the
                // ones before it are unchecked.
                CompoundButton singleCheck = spdptpActivity.singlePanaCheck;
                if (singleCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSinglePana");
                    throw null;
                } else if (!singleCheck.isChecked()) {
                    CompoundButton doubleCheck = spdptpActivity.doublePanaCheck;
                    if (doubleCheck == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cbDoublePana");
                        throw null;
                    } else if (!doubleCheck.isChecked()) {
                        CompoundButton tripleCheck = spdptpActivity.triplePanaCheck;
                        if (tripleCheck == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cbTriplePana");
                            throw null;
                        } else if (!tripleCheck.isChecked()) {
                            spdptpActivity.showToast("Please select at least one pana type (SP, DP, or TP)");
                            return;
                        }
                    }
                }
                // Re-reads the single pana box for the adding stage; the boxes are read again here
                // rather than carried over from the check above.
                CompoundButton singlePanaCheck = spdptpActivity.singlePanaCheck;
                if (singlePanaCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbSinglePana");
                    throw null;
                }
                boolean singleChecked = singlePanaCheck.isChecked();
                // Used when a digit has no entry in a lookup map, so that type then adds nothing
                // and the loop still runs safely.
                List<String> emptyList = kotlin.collections.CollectionsKt.emptyList();
                ArrayList<PanaBid> selectedPanas = spdptpActivity.selectedPanas;
                // Counts only panas added by this tap; it drives the message at the end.
                int addedCount = 0;
                if (singleChecked) {
                    // Lookup by the Integer digit returned by toIntOrNull.
                    List<String> panas = SPDPTPActivity.SINGLE_PANAS_BY_DIGIT.get(digit);
                    for (String pana : panas != null ? panas : emptyList) {
                        // Linear scan of the whole selection: a pana already present under any
                        // type is skipped, so one pana string is never listed twice.
                        boolean isNew = true;
                        for (PanaBid bid : selectedPanas) {
                            if (Intrinsics.areEqual(bid.pana, pana)) {
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            // Type code 3 marks a single pana, the same code case 12 names "Single
                            // Pana".
                            selectedPanas.add(new PanaBid(pana, 3));
                            addedCount++;
                        }
                    }
                }
                CompoundButton doublePanaCheck = spdptpActivity.doublePanaCheck;
                if (doublePanaCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbDoublePana");
                    throw null;
                } else if (doublePanaCheck.isChecked()) {
                    List<String> panas = SPDPTPActivity.DOUBLE_PANAS_BY_DIGIT.get(digit);
                    for (String pana : panas != null ? panas : emptyList) {
                        boolean isNew = true;
                        for (PanaBid bid : selectedPanas) {
                            if (Intrinsics.areEqual(bid.pana, pana)) {
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            // Type code 4 marks a double pana.
                            selectedPanas.add(new PanaBid(pana, 4));
                            addedCount++;
                        }
                    }
                }
                CompoundButton triplePanaCheck = spdptpActivity.triplePanaCheck;
                if (triplePanaCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cbTriplePana");
                    throw null;
                } else if (triplePanaCheck.isChecked()) {
                    List<String> panas = SPDPTPActivity.TRIPLE_PANAS_BY_DIGIT.get(digit);
                    for (String pana : panas != null ? panas : emptyList) {
                        boolean isNew = true;
                        for (PanaBid bid : selectedPanas) {
                            if (Intrinsics.areEqual(bid.pana, pana)) {
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            // Type code 5 marks a triple pana.
                            selectedPanas.add(new PanaBid(pana, 5));
                            addedCount++;
                        }
                    }
                }
                // Sorting is skipped for zero or one entry, since such a list is already in order.
                if (selectedPanas.size() > 1) {
                    kotlin.collections.CollectionsKt.sortWith(selectedPanas, new PanaGameTypeComparator<>());
                }
                // The whole list is redrawn because new entries may have landed anywhere after
                // sorting.
                RecyclerView.Adapter panaAdapter = spdptpActivity.panaAdapter;
                if (panaAdapter != null) {
                    panaAdapter.notifyDataSetChanged();
                    EditText clearInput = spdptpActivity.digitInput;
                    if (clearInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etDigit");
                        throw null;
                    }
                    // Clears the digit so the next digit can be typed straight away, then
                    // onPanasAdded runs.
                    clearInput.getText().clear();
                    spdptpActivity.onPanasAdded();
                    String message;
                    // For example, if digit 5 maps to 10 panas for the checked types and 4 are
                    // already selected, addedCount is 6 and the toast reads "6 panas added for
                    // digit 5"; with all 10 present it reports they are already added.
                    if (addedCount > 0) {
                        message = addedCount + " panas added for digit " + digit;
                    } else {
                        message = "All panas for digit " + digit + " are already added";
                    }
                    spdptpActivity.showToast(message);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
                throw null;
            }
            case 16: {
                // Opens the login screen and finishes this one, so Back from login does not return
                // to signup.
                SignupActivity signupActivity = (SignupActivity) this.target;
                Intrinsics.checkNotNullParameter(signupActivity, "this$0");
                signupActivity.startActivity(new Intent(signupActivity, LoginActivity.class));
                signupActivity.finish();
                return;
            }
            case 17: {
                // Builds one bid per digit with a positive amount, checks that their sessions are
                // still open, then submits all of them together.
                SingleDigitActivity singleDigitActivity = (SingleDigitActivity) this.target;
                Intrinsics.checkNotNullParameter(singleDigitActivity, "this$0");
                ArrayList<DigitBid> bids = new ArrayList<>();
                // Reads exactly ten inputs, indexes 0 to 9, so etAmounts must hold at least ten
                // views or indexing throws.
                for (int digit = 0; digit < 10; digit++) {
                    EditText[] amountInputs = singleDigitActivity.etAmounts;
                    if (amountInputs != null) {
                        // Text that is not an integer, including empty, counts as 0 and the digit
                        // is skipped; negative amounts are skipped the same way.
                        Integer amountValue = StringsKt.toIntOrNull(StringsKt.trim(amountInputs[digit].getText().toString()).toString());
                        int amount = amountValue != null ? amountValue.intValue() : 0;
                        if (amount > 0) {
                            // The id combines the digit with System.nanoTime, for example "d-3-"
                            // followed by the current nanosecond counter, so bids built in one tap
                            // get different ids.
                            String bidId = "d-" + digit + "-" + System.nanoTime();
                            String digitText = String.valueOf(digit);
                            String sessionType = singleDigitActivity.sessionType;
                            Locale locale = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                            // The session key is the screen's sessionType lowercased with the
                            // device locale; every bid from one tap gets the same session, since
                            // sessionType does not change during the loop.
                            String sessionKey = sessionType.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(sessionKey, "this as java.lang.String).toLowerCase(locale)");
                            bids.add(new DigitBid(amount, bidId, digitText, sessionType, sessionKey));
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etAmounts");
                        throw null;
                    }
                }
                // With no positive amount, nothing is checked or sent and the final toast asks for
                // an amount.
                if (!bids.isEmpty()) {
                    // Every bid's session has to still be open before submitting
                    boolean sessionsOpen = true;
                    for (DigitBid bid : bids) {
                        String session = bid.type;
                        // The current time and both cutoffs are read afresh for every bid.
                        LocalTime now = LocalTime.now();
                        LocalTime openCutoff = singleDigitActivity.parseTime(singleDigitActivity.openTime);
                        LocalTime closeCutoff = singleDigitActivity.parseTime(singleDigitActivity.closeTime);
                        // Reaching the cutoff counts as closed: with an open cutoff of 11:00, a
                        // tap at exactly 11:00 is refused. A null parsed cutoff skips that test.
                        if (session.startsWith("Open") && openCutoff != null && (now.isAfter(openCutoff) || Intrinsics.areEqual(now, openCutoff))) {
                            singleDigitActivity.showToast("Open session is closed! Closed at " + singleDigitActivity.openTime);
                            singleDigitActivity.openAvailable = false;
                            singleDigitActivity.updateSessionPill();
                            // After the open session shuts, the screen moves to the close session
                            // if it is still available, and the pill is refreshed again to show
                            // that change.
                            if (singleDigitActivity.closeAvailable) {
                                singleDigitActivity.sessionType = "Close";
                                singleDigitActivity.updateSessionPill();
                            }
                        } else if (session.startsWith("Close") && closeCutoff != null && (now.isAfter(closeCutoff) || Intrinsics.areEqual(now, closeCutoff))) {
                            singleDigitActivity.showToast("Close session is closed! Closed at " + singleDigitActivity.closeTime);
                            singleDigitActivity.closeAvailable = false;
                            singleDigitActivity.updateSessionPill();
                        } else if (singleDigitActivity.openAvailable || singleDigitActivity.closeAvailable) {
                            continue;
                        } else {
                            // Neither session is available, so the screen is finished after the
                            // toast.
                            singleDigitActivity.showToast("Market is now fully closed!");
                            singleDigitActivity.finish();
                        }
                        // Reached after any of the three refusals above; the loop stops at the
                        // first failing bid and nothing is submitted.
                        sessionsOpen = false;
                        break;
                    }
                    // Only when every bid passed does the branch go on to the mobile check and
                    // submission.
                    if (sessionsOpen) {
                        PrefManager prefManager = singleDigitActivity.prefManager;
                        if (prefManager != null) {
                            String userMobile = prefManager.getMobile();
                            // A null or blank mobile after trimming stops the submit and asks the
                            // user to log in again.
                            String mobile = userMobile != null ? StringsKt.trim(userMobile).toString() : null;
                            if (mobile == null || mobile.length() == 0) {
                                singleDigitActivity.showToast("Missing user mobile, please re-login");
                                return;
                            }
                            // Sums the points of all bids as int, for example 50 on digit 3 and 20
                            // on digit 7 give 70.
                            int total = 0;
                            for (DigitBid bid : bids) {
                                total += bid.points;
                            }
                            // The total goes to submitBidsCoroutine as a double.
                            double totalPoints = total;
                            View submitView = singleDigitActivity.btnSubmit;
                            if (submitView != null) {
                                // The button is disabled and relabelled before the launch so the
                                // same bids are not sent twice.
                                submitView.setEnabled(false);
                                TextView submitText = singleDigitActivity.btnSubmit;
                                if (submitText != null) {
                                    submitText.setText("Submitting...");
                                    // Runs on IO in a fresh scope with the mobile, total, bid list
                                    // and activity.
                                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                            (s, c) -> SubmitBidsCoroutineKt.submitBidsCoroutine(mobile, totalPoints, bids, singleDigitActivity, c));
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
                        throw null;
                    }
                    // Shown after a session check failed; the entered amounts are left in place.
                    singleDigitActivity.showToast("Session closed. Clear amounts and try again.");
                    return;
                }
                singleDigitActivity.showToast("Enter amount for at least one digit");
                return;
            }
            // Session chooser for the single digit bulk screen, handled by
            // showSingleDigitBulkSessionMenu.
            case 18:
                showSingleDigitBulkSessionMenu(view);
                return;
            // Session chooser for the single pana bulk screen, handled by
            // showSinglePanaBulkSessionMenu.
            case 19:
                showSinglePanaBulkSessionMenu(view);
                return;
            // Covers every action not listed above, so an unexpected value with a non-wallet
            // target fails the cast here.
            default: {
                WalletActivity walletActivity = (WalletActivity) this.target;
                Intrinsics.checkNotNullParameter(walletActivity, "this$0");
                walletActivity.finish();
                return;
            }
        }
    }

    /**
     * Shows the Open/Close popup anchored to the tapped view for the single digit bulk screen.
     */
    private final void showSingleDigitBulkSessionMenu(View view) {
        SingleDigitBulkActivity singleDigitBulkActivity = (SingleDigitBulkActivity) this.target;
        Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
        // A screen locked to the open session shows no menu and the tap does nothing.
        if (!singleDigitBulkActivity.forceOpenSessionOnly) {
            PopupMenu popupMenu = new PopupMenu(singleDigitBulkActivity, view);
            popupMenu.getMenu().add(0, 1, 0, "Open");
            popupMenu.getMenu().add(0, 2, 0, "Close");
            // Items are fetched back by the ids 1 and 2 just added and enabled from the screen's
            // availability flags.
            popupMenu.getMenu().findItem(1).setEnabled(singleDigitBulkActivity.openSessionAvailable);
            popupMenu.getMenu().findItem(2).setEnabled(singleDigitBulkActivity.closeSessionAvailable);
            // Index 1 tells the shared listener which screen's selection it is handling.
            popupMenu.setOnMenuItemClickListener(new PopupMenuItemClick(singleDigitBulkActivity, 1));
            popupMenu.show();
        }
    }

    /**
     * Same popup as above for the single pana bulk screen, with index 2 for the shared listener.
     */
    private final void showSinglePanaBulkSessionMenu(View view) {
        SinglePanaBulkActivity singlePanaBulkActivity = (SinglePanaBulkActivity) this.target;
        Intrinsics.checkNotNullParameter(singlePanaBulkActivity, "this$0");
        if (!singlePanaBulkActivity.forceOpenSessionOnly) {
            PopupMenu popupMenu = new PopupMenu(singlePanaBulkActivity, view);
            MenuItem openItem = popupMenu.getMenu().add(0, 1, 0, "Open");
            Intrinsics.checkNotNullExpressionValue(openItem, "popup.menu.add(0, 1, 0, \"Open\")");
            MenuItem closeItem = popupMenu.getMenu().add(0, 2, 0, "Close");
            Intrinsics.checkNotNullExpressionValue(closeItem, "popup.menu.add(0, 2, 0, \"Close\")");
            // This screen keeps its availability in openSessionActive and closeSessionActive, not
            // the openSessionAvailable and closeSessionAvailable fields read by the other two
            // menus.
            openItem.setEnabled(singlePanaBulkActivity.openSessionActive);
            closeItem.setEnabled(singlePanaBulkActivity.closeSessionActive);
            popupMenu.setOnMenuItemClickListener(new PopupMenuItemClick(singlePanaBulkActivity, 2));
            popupMenu.show();
        }
    }
}
