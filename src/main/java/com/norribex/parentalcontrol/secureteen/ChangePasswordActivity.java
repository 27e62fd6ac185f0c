/*
 * Runs a parent's change-password screen and can also swap its layout to sign-in, sign-up and
 * forgot-password forms. Each submission is checked on the UI thread, which then shows a progress
 * dialog that cannot be cancelled and starts a worker Thread for the network call. The worker
 * reaches the server through completeProcess and registerOnServer, validateEmailAddress or
 * requestForgotPassword. It then posts an integer code to one of three Handlers, which dismiss the
 * dialog and show the result. The entered strings, serverResponse and progressDialog are shared by
 * the UI thread and the workers. screenMode must match the current layout before initializeViews
 * runs.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norribex.parentalcontrol.secureteen.network.NetworkUtils;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.AppHistoryReporter;
import com.norribex.parentalcontrol.secureteen.registration.RegistrationState;
import com.norribex.parentalcontrol.secureteen.storage.FileStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;
import com.norribex.parentalcontrol.secureteen.registration.SettingsActivity;
import com.norribex.parentalcontrol.secureteen.registration.UninstallOptionsActivity;
import com.norribex.parentalcontrol.secureteen.service.SecureSecondService;

import org.json.JSONObject;

/**
 * A single Activity whose layout is replaced at runtime with setContentView. Every swap is paired
 * with a screenMode value and a call to initializeViews, so the view fields always point at
 * widgets in the current layout.
 */
public class ChangePasswordActivity extends Activity {

	/**
	 * Values entered by the user, written on the UI thread by the validators and text watchers and
	 * read later by worker threads in completeProcess and validateEmailAddress. screenMode chooses
	 * which block of initializeViews binds views: "signup" or "signin".
	 */
	String userName = "", firstName = "", lastName = "", emailAddress = "", retypedEmail = "",
			password = "", confirmPassword = "", screenMode = "",loginEmail = "", loginPassword = "";
	/**
	 * View references set only by initializeViews. A field stays null until the screen that owns
	 * it has been bound, so handlers for one layout must not be reached while another layout is
	 * showing.
	 */
	ImageButton signUpButton,signInButton;
	EditText firstNameField, emailField, confirmEmailField,signInEmailField,signInPasswordField,
	passwordField, confirmPasswordField;
	TextView signUpBelowButtonView,eulaLineTwoView,
			 signInBelowButtonView=null;
	/**
	 * Holds the last JSON reply from a retry loop, written on a worker thread. serverResultHandler
	 * reads it later on the UI thread to find "status" and "message".
	 */
	JSONObject serverResponse = null;
	/**
	 * Set to true just before finish() in the paths that hand control to another activity
	 * (uninstall options, expired licence).
	 */
	boolean isLeaving;

	/**
	 * The one progress dialog in use. Each submission path replaces it, and the Handlers dismiss
	 * it when the worker posts its result code.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Application context captured in onCreate. Activities started from it need
	 * FLAG_ACTIVITY_NEW_TASK, because it is not an Activity context.
	 */
	Context appContext = null;

	/**
	 * Click handler taking a View, as the layout's onClick methods do. It switches to the sign-in
	 * layout, then sets screenMode before initializeViews so the "signin" branch binds the views
	 * that were just inflated.
	 */
	public void gotoSigninScreen(View view) {
		try {
			DebugLog.log("inside gotoSigninScreen");
			// setContentView must come first: findViewById in initializeViews only finds views
			// that belong to the current content layout.
			setContentView(R.layout.sign_in);
			screenMode = "signin";
			initializeViews();
			DebugLog.log("inside gotoSigninScreen done");
		} catch (Exception exception) {

			ErrorReporter.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]: Exception occured inside gotoSigninScreen");
		}
	}
	/**
	 * Same swap as gotoSigninScreen, for the sign-up layout, and initializeViews then runs its
	 * "signup" branch.
	 */
	public void gotoSignupScreen(View view) {
		try {
			DebugLog.log("inside gotoSigninScreen");
			setContentView(R.layout.sign_up);
			screenMode = "signup";
			initializeViews();
			DebugLog.log("inside gotoSignupScreen done");
		} catch (Exception exception) {

			ErrorReporter.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]: Exception occured inside gotoSignupScreen");
		}
	}

	/**
	 * First step of sign-up. It checks the fields in a fixed order, and the else-if chain stops at
	 * the first failure, which marks the field, shows an alert and moves focus there. When every
	 * check passes it shows a blocking progress dialog and runs validateEmailAddress on a worker
	 * thread. That call then posts to partTwoHandler or serverResultHandler.
	 */
	public void grabEnteredTextForSignUp(View view) {
		try {
			// The name is fixed to "Parent" rather than read from firstNameField, so both name
			// checks below test that constant.
			firstName="Parent";
			emailAddress = emailField.getText().toString();
			retypedEmail = confirmEmailField.getText().toString();

			// Only one branch of the chain can set this flag, so at most one alert is shown per
			// press.
			boolean validationFailed = false;

			if (firstName.trim().length() == 0) {
				// showAlert returns as soon as the dialog is shown, so requestFocus and
				// clearFieldError run at once while the alert is still on screen.
				AppConfig.markFieldError(appContext, firstNameField);

				showAlert(
						getResources().getString(
								R.string.signup_activity_firstname_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_firstname_field_empty_message_body));
				firstNameField.requestFocus();
				AppConfig.clearFieldError(appContext, firstNameField);
				validationFailed = true;
			} else if (!AppConfig.isValidName(appContext,
					firstName.trim())) {
				AppConfig.markFieldError(appContext, firstNameField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_firstname_field_invalid_charc_message_title),
						getResources()
								.getString(
										R.string.signup_activity_firstname_field_invalid_charc_message_body));
				firstNameField.requestFocus();
				AppConfig.clearFieldError(appContext, firstNameField);
				validationFailed = true;
			} else if (emailAddress.trim().length() == 0) {

				AppConfig.markFieldError(appContext, emailField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_body));
				emailField.requestFocus();
				AppConfig.clearFieldError(appContext, emailField);
				validationFailed = true;
			}

			else if (!AppConfig.isValidEmail(emailAddress
					.trim())) {
				// An address that fails the format check gets the same title and body strings as
				// an empty address.
				AppConfig.markFieldError(appContext, emailField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_body));
				emailField.requestFocus();
				AppConfig.clearFieldError(appContext, emailField);
				validationFailed = true;
			} else if (retypedEmail.trim().length() == 0) {
				// The retyped-email field is checked only for being empty here; its content is not
				// compared with the first address.
				AppConfig.markFieldError(appContext,
						confirmEmailField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_retyped_email_id_error_message_body));

				confirmEmailField.requestFocus();
				AppConfig.clearFieldError(appContext,
						confirmEmailField);
				validationFailed = true;
			}

			// The network work starts only when no check has failed; otherwise the alert is the
			// only outcome.
			if (!validationFailed) {
				// The arguments true, false make the dialog indeterminate and not cancelable, so
				// only a Handler's dismiss() removes it.
				progressDialog = ProgressDialog
						.show(ChangePasswordActivity.this,
								getResources()
										.getString(
												R.string.signup_activity__progress_bar_title),
								getResources()
										.getString(
												R.string.signup_activity__progress_bar_body_text),
								true, false);
				// The server request runs off the main thread, because Android rejects network I/O
				// there. validateEmailAddress catches its own exceptions and posts 200, so this
				// outer catch only sees what escapes it.
				new Thread() {
					public void run() {
						try {

							validateEmailAddress();
						} catch (Exception exception) {

						}
					}
				}.start();
			}

		} catch (Exception exception) {

			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]:Exception occured inside grabEnteredTextForSignUp");

		}
	}
	/**
	 * Finishes the screen after the default back handling. The catch also calls finish() so the
	 * screen closes even if logging throws.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			DebugLog.log("[ChangePasswordActivity] Inside onBackPressed:");
			finish();

		} catch (Exception exception) {
			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]: Exception occured inside onBackPressed");
			finish();
		}
	}
	/**
	 * The application context is stored before the try block so the catch can pass it to
	 * ErrorReporter even if layout setup fails.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		try {
			// Starts in "signup" mode because the changepassword layout uses the sign-up view ids
			// that the "signup" branch of initializeViews looks up.
			screenMode = "signup";
			setContentView(R.layout.changepassword);
			// Records a screen view under the change-password title string before the views are
			// wired.
			AnalyticsTracker.trackScreen(this,
					getResources()
							.getString(R.string.parent_app_changepassword_title));
			initializeViews();

		} catch (Exception exception) {
			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]: Exception occured inside onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log("[ChangePasswordActivity] Inside onDestroy:");
	}

	/**
	 * Finishes the activity whenever its window is detached, and drops any exception thrown by
	 * finish().
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			finish();
		} catch (Exception exception) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Opens the terms and privacy page with an ACTION_VIEW intent. If no app can handle it,
	 * startActivity throws and the error is reported instead of crashing the screen.
	 */
	public void onTermsPolicyClick(View view) {
		try {
			AnalyticsTracker.trackEvent(appContext,
					"Terms of Use & Privacy Policy");
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.parentapp.example/privacy-policy")));
		} catch (Exception exception) {
			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]: Exception occured inside onTermsPolicyClick");
		}
	}

	/**
	 * Layout back-button handler that closes the activity. The catch repeats finish() so the
	 * screen still closes after a reported failure.
	 */
	public void pressBackButton(View view) {
		try {
			finish();
		} catch (Exception exception) {
			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]: Exception occured inside pressBackButton");
			finish();
		}
	}

	/**
	 * Forgot-password entry from the sign-in layout. It checks connectivity first, then the email
	 * field, and only asks for confirmation. The request itself is sent from the dialog's positive
	 * button in showForgotPasswordDialog.
	 */
	public void sendForgotPasswordRequest(View view) {
		try {
			AnalyticsTracker.trackEvent(appContext,
					getResources().getString(R.string.event_sigin_forgot_pass));
			boolean validationFailed = false;
			if (NetworkUtils.isNetworkAvailable(appContext)) {

				// The typed address is stored in loginEmail because requestForgotPassword later
				// builds its URL from this field on a worker thread.
				loginEmail = signInEmailField.getText()
						.toString();

				if (loginEmail.trim().length() == 0) {
					AppConfig.markFieldError(appContext,
							signInEmailField);
					showAlert(
							getResources()
									.getString(
											R.string.signin_activity_emailaddress_field_empty_message_title),
							getResources()
									.getString(
											R.string.signin_activity_forgot_password_emailaddress_field_empty_message_body));

					signInEmailField.requestFocus();
					AppConfig.clearFieldError(appContext,
							signInEmailField);
					validationFailed = true;
				} else if (!AppConfig.isValidEmail(loginEmail)) {
					AppConfig.markFieldError(appContext,
							signInEmailField);
					// isValidEmail gets loginEmail without trimming here, so leading or trailing
					// spaces reach the format check as typed.
					showAlert(
							getResources()
									.getString(
											R.string.signin_activity_emailaddress_field_empty_message_title),
							getResources()
									.getString(
											R.string.signin_activity_emailaddress_invalid_error_message));
					signInEmailField.requestFocus();
					// Selecting the whole invalid address lets the next keystroke replace it.
					signInEmailField.selectAll();
					AppConfig.clearFieldError(appContext,
							signInEmailField);
					validationFailed = true;
				}

				if (!validationFailed) {

					// A valid address leads only to the confirmation dialog; nothing is sent
					// unless the user confirms.
					showForgotPasswordDialog(
							"Warning",
							"Instructions to change password will be emailed to address registered with this userName. Are you sure you want to continue?");

				}
			} else {
				// When offline, no field checks run and only the connection alert appears.
				showAlert(getResources().getString(R.string.app_name),
						getResources().getString(
								R.string.connection_error_message));
			}
		} catch (Exception exception) {
			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
							+ "\r\n[ChangePasswordActivity]:Exception occured inside sendForgotPasswordRequest");
		}
	}

	/**
	 * Called on the forgot-password worker thread. It builds a GET URL from the server base, the
	 * encoded loginEmail and a fixed reseller parameter, and tries up to AppConfig.retryCount
	 * times. It returns the first non-null reply, or null after a failure.
	 */
	private JSONObject requestForgotPassword() {
		try {

			DebugLog.log("[ChangePasswordActivity]: inside sendForgotPasswordRequestToServer");
			String url = AppConfig.getServerUrl(appContext) + "/secure/usr/sendPassword.do?email="
					+ Uri.encode(loginEmail)+"&resellerId=careteen";

			// The full request URL, including the encoded address, goes to the error reporter for
			// tracing.
			ErrorReporter
					.getInstance(getApplicationContext())
					.report("[ChangePasswordActivity]: inside sendForgotPasswordRequestToServer"
							+ url);
			// The loop stops at the first non-null reply. If every attempt returns null,
			// serverResponse ends as null; if retryCount is zero, the loop never runs and
			// serverResponse keeps its earlier value.
			for (int count = 0; count < AppConfig.retryCount; count++) {
				serverResponse = ServerClient.request(appContext, url);
				if (serverResponse != null) {
					break;
				}
			}
			return serverResponse;

		} catch (Exception exception) {

			ErrorReporter
					.getInstance(getApplicationContext())
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]: Exception occured inside sendForgotPasswordRequestToServer");

		}
		return null;
	}

	/**
	 * Binds views and listeners for the layout named by screenMode: "signup" for the
	 * change-password and sign-up forms, "signin" for sign-in. Any other mode binds nothing. One
	 * try covers the whole method, so a missing view id (findViewById returning null) stops the
	 * rest of the binding and is only reported.
	 */
	private void initializeViews() {
		try {
			// equalsIgnoreCase means a mode such as "SignUp" also selects this branch.
			if (screenMode.equalsIgnoreCase("signup")) {
				String eulaLineTwo = getResources().getString(
						R.string.sign_up_eula_textview_label_line_two);
				String policyTermsString = getResources().getString(
						R.string.sign_up_eula_btn_label_below_btn_line_two);
				signUpBelowButtonView = (TextView) findViewById(R.id.textViewbelowbtn);
				// Html.fromHtml renders markup stored in the string resources, such as links or
				// emphasis, before it is shown.
				signUpBelowButtonView.setText(Html
						.fromHtml(policyTermsString));

				eulaLineTwoView = (TextView) findViewById(R.id.sign_up_eula_textview_label_line_two);
				eulaLineTwoView.setText(Html.fromHtml(eulaLineTwo));

				// The name field is limited to one line of plain text input.
				firstNameField = (EditText) findViewById(R.id.sign_up_first_name_textfield);
				firstNameField.setLines(1);
				firstNameField.setInputType(InputType.TYPE_CLASS_TEXT);
				firstNameField.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.user_icon, 0, 0, 0);
				firstNameField.setCompoundDrawablePadding(8);
				// Wrapping the hint in small and font tags makes the hint text appear smaller than
				// the entered text.
				firstNameField.setHint(Html
						.fromHtml("<small><font>"
								+ getResources()
										.getString(
												R.string.sign_up_first_name_textfield_label)
								+ "</font><small>"));

				emailField = (EditText) findViewById(R.id.sign_up_email_textfield);
				emailField.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.email_icon, 0, 0, 0);
				emailField.setCompoundDrawablePadding(8);
				emailField.setHint(Html
						.fromHtml("<small><font>"
								+ getResources()
										.getString(
												R.string.sign_up_email_name_textfield_label)
								+ "</font><small>"));
				// Despite its name, this field shows the old-password hint and masks its input.
				// completeProcess sends its text as oldPassword.
				confirmEmailField = (EditText) findViewById(R.id.sign_up_confirm_email_textfield);
				confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.key, 0, 0, 0);
				confirmEmailField.setCompoundDrawablePadding(8);
				confirmEmailField.setHint(Html
						.fromHtml("<small><font>"
								+ getResources()
										.getString(
												R.string.parent_app_updatepassword_oldpassword_title)
								+ "</font><small>"));
				// Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD hides the typed
				// characters.
				confirmEmailField.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

				// A non-empty firstName means the form was submitted before, so the earlier values
				// are put back into the rebuilt fields.
				if (!firstName.equalsIgnoreCase("")) {
					firstNameField.setText(firstName);
					
					emailField.setText(emailAddress);
					confirmEmailField.setText(retypedEmail);

				}
				
				// These run after the restore block, so the name always ends as "Parent" and the
				// email as the saved address, replacing any restored email.
				firstNameField.setText("Parent");
				emailField.setText(PreferenceStore
						.getSavedEmail(ChangePasswordActivity.this));
				
				
				

				// On every change to the email field, this refreshes emailAddress and retypedEmail
				// (trimmed) and picks the icons for the email and old-password fields from how the
				// two compare.
				emailField
						.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {

							}

							@Override
							public void beforeTextChanged(
									CharSequence s, int start,
									int count, int after) {

							}

							@Override
							public void onTextChanged(
									CharSequence s, int start,
									int before, int count) {
								DebugLog.log("inside onTextChanged:");

								emailAddress = emailField
										.getText()
										.toString()
										.trim();

								retypedEmail = confirmEmailField
										.getText()
										.toString()
										.trim();
								// An empty second field restores the email icon on both fields.
								if (retypedEmail.length() == 0) {
									emailField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.email_icon,
													0, 0, 0);

									confirmEmailField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.email_icon,
													0, 0, 0);
									
									emailField
											.setCompoundDrawablePadding(8);
									confirmEmailField
											.setCompoundDrawablePadding(8);

								} else if ((emailAddress
										.length() >= retypedEmail
												.length())
										&& (emailAddress
												.length() <= retypedEmail
													.length())) {
									// Reached only when the two lengths are equal, since the >=
									// and <= tests together mean ==. A match that ignores case
									// restores both icons; a same-length mismatch leaves the icons
									// as they were.
									if (emailAddress
											.equalsIgnoreCase(retypedEmail)) {

										emailField
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.email_icon,
														0, 0, 0);

										confirmEmailField
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.email_icon,
														0, 0, 0);
										emailField
												.setCompoundDrawablePadding(8);
										confirmEmailField
												.setCompoundDrawablePadding(8);

									}
								} else {
									// Lengths differ, for example "ab" against "abc", so the
									// second field's icon is removed while the first keeps its
									// email icon.
									emailField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.email_icon,
													0, 0, 0);

									confirmEmailField
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, 0, 0);
									emailField
											.setCompoundDrawablePadding(8);
									confirmEmailField
											.setCompoundDrawablePadding(8);

								}

							}

						});

				// The new-password and confirm fields show the key icon with 8 px padding and
				// small hints, like the other fields.
				passwordField = (EditText) findViewById(R.id.sign_up_password_textfield);
				passwordField.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.key, 0, 0, 0);
				passwordField.setCompoundDrawablePadding(8);
				passwordField.setHint(Html
						.fromHtml("<small><font>"
								+ getResources()
										.getString(
												R.string.sign_up_password_textfield_label)
								+ "</font><small>"));
				confirmPasswordField = (EditText) findViewById(R.id.sign_up_confirm_password_textfield);
				confirmPasswordField
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.key, 0, 0, 0);
				confirmPasswordField.setCompoundDrawablePadding(8);
				confirmPasswordField.setHint(Html
						.fromHtml("<small><font>"
								+ getResources()
										.getString(
												R.string.sign_up_confirm_password_textfield_label)
								+ "</font><small>"));

				signUpButton = (ImageButton) findViewById(R.id.sign_up_btn);

				// The button checks connectivity before validating, so an offline press shows only
				// the connection alert and runs none of the field checks.
				signUpButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								if (NetworkUtils
										.isNetworkAvailable(appContext)) {
									// The change-password title string doubles as the analytics
									// event name for this press.
									AnalyticsTracker.trackEvent(
											appContext,
											getResources()
													.getString(R.string.parent_app_changepassword_title));
									validateAndRegister();
								} else {
									showAlert(getResources()
											.getString(
													R.string.signup_activity_alert_box_title),
											getResources()
													.getString(
															R.string.connection_error_message));
								}

							}
						});

				// Keeps password and confirmPassword, both trimmed, up to date on every keystroke.
				// Each branch applies the key icon and 8 px padding to both fields; the comparison
				// only picks which branch does it.
				passwordField
						.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {

							}

							@Override
							public void beforeTextChanged(
									CharSequence s, int start,
									int count, int after) {

							}

							@Override
							public void onTextChanged(
									CharSequence s, int start,
									int before, int count) {
								DebugLog.log("inside onTextChanged:");

								password = passwordField
										.getText()
										.toString()
										.trim();

								confirmPassword = confirmPasswordField
										.getText()
										.toString()
										.trim();
								if (confirmPassword.length() == 0) {
									passwordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);

									confirmPasswordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);
									passwordField
											.setCompoundDrawablePadding(8);
									confirmPasswordField
											.setCompoundDrawablePadding(8);

								} else if ((password
										.length() >= confirmPassword
												.length())
										&& (password
												.length() <= confirmPassword
														.length())) {
									if (password
											.equalsIgnoreCase(confirmPassword)) {

										passwordField
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.key,
														0, 0, 0);

										confirmPasswordField
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.key,
														0, 0, 0);
										passwordField
												.setCompoundDrawablePadding(8);
										confirmPasswordField
												.setCompoundDrawablePadding(8);

									}
								} else {
									passwordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);

									confirmPasswordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);
									passwordField
											.setCompoundDrawablePadding(8);
									confirmPasswordField
											.setCompoundDrawablePadding(8);

								}
							}

						});

				// Mirrors the password watcher, so both strings are refreshed whichever of the two
				// fields is edited.
				confirmPasswordField
						.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {

							}

							@Override
							public void beforeTextChanged(
									CharSequence s, int start,
									int count, int after) {

							}

							@Override
							public void onTextChanged(
									CharSequence s, int start,
									int before, int count) {
								DebugLog.log("inside onTextChanged:");

								password = passwordField
										.getText()
										.toString()
										.trim();

								confirmPassword = confirmPasswordField
										.getText()
										.toString()
										.trim();
								if (confirmPassword.length() == 0) {
									passwordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);

									confirmPasswordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);
									passwordField
											.setCompoundDrawablePadding(8);
									confirmPasswordField
											.setCompoundDrawablePadding(8);

								} else if ((password
										.length() >= confirmPassword
												.length())
										&& (password
												.length() <= confirmPassword
														.length())) {
									if (password
											.equalsIgnoreCase(confirmPassword)) {

										passwordField
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.key,
														0, 0, 0);

										confirmPasswordField
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.key,
														0, 0, 0);
										passwordField
												.setCompoundDrawablePadding(8);
										confirmPasswordField
												.setCompoundDrawablePadding(8);

									}
								} else {
									passwordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);

									confirmPasswordField
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.key,
													0, 0, 0);
									passwordField
											.setCompoundDrawablePadding(8);
									confirmPasswordField
											.setCompoundDrawablePadding(8);

								}
							}

						});

				// Lets the keyboard's Done action submit the form like the button, with the same
				// connectivity check first.
				confirmPasswordField
						.setOnEditorActionListener(new OnEditorActionListener() {

							@Override
							public boolean onEditorAction(
									TextView v, int actionId,
									KeyEvent event) {
								// Returning true for Done consumes the action. Any other action
								// returns false so the default editor handling still runs.
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									if (NetworkUtils
											.isNetworkAvailable(appContext)) {
										validateAndRegister();
									} else {
										showAlert(
												getResources()
														.getString(
																R.string.signup_activity_alert_box_title),
												getResources()
														.getString(
																R.string.connection_error_message));
									}
									return true;
								}
								return false;
							}
						});

			}
			// Sign-in binding. It runs only after gotoSigninScreen has loaded the sign_in layout
			// and set the mode.
			if (screenMode.equalsIgnoreCase("signin")) {
				signInEmailField = (EditText) findViewById(R.id.sign_in_email_textfield);
				signInPasswordField = (EditText) findViewById(R.id.sign_in_password_textfield);

				signInEmailField
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.email_icon, 0, 0, 0);
				signInEmailField.setCompoundDrawablePadding(8);
				signInPasswordField
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.key, 0, 0, 0);
				signInPasswordField.setCompoundDrawablePadding(8);

				signInEmailField.setHint(Html.fromHtml("<small><font>"
						+ getResources().getString(
								R.string.sign_in_email_textfield_hint)
						+ "</font><small>"));
				signInPasswordField.setHint(Html.fromHtml("<small><font>"
						+ getResources().getString(
								R.string.sign_in_password_textfield_hint)
						+ "</font><small>"));
				String eula = getResources().getString(
						R.string.sign_in_eula_btn_label_below_btn_line_two);
				signInBelowButtonView = (TextView) findViewById(R.id.textViewbelowbtn);
				// When an account is already saved, the text under the button is emptied and made
				// unclickable. Otherwise the EULA text is shown and can be tapped.
				if(PreferenceStore.getSavedAccount(getApplicationContext())!=null){
					signInBelowButtonView.setText("");
					signInBelowButtonView.setClickable(false);
				}
				else{
					
					signInBelowButtonView.setClickable(true);
					signInBelowButtonView.setText(Html.fromHtml(eula));
				}
				

				// Done on the password field calls signIn directly, without the analytics event
				// the sign-in button records.
				signInPasswordField
						.setOnEditorActionListener(new OnEditorActionListener() {

							@Override
							public boolean onEditorAction(
									TextView v, int actionId,
									KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									signIn();
									return true;
								}
								return false;
							}
						});

				signInButton = (ImageButton) findViewById(R.id.sign_in_btn);

				// The button records a sign-in event before running the same signIn validation
				// that the Done action uses.
				signInButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker
								.trackEvent(
										appContext,
										getResources()
												.getString(
														R.string.event_signin_login));
						signIn();
					}
				});
				// A non-empty saved email means an account was set up earlier on this device. In
				// that case the service below is started each time this screen is bound.
				String savedEmail = PreferenceStore
						.getSavedEmail(getApplicationContext());
				if (!savedEmail.equalsIgnoreCase("")) {

					// With a saved account, the email field is locked to the saved address so only
					// the password can be entered.
					if (PreferenceStore
							.getSavedAccount(appContext) != null) {
						signInEmailField.setEnabled(false);

						signInEmailField.setText(savedEmail);
					}
					ErrorReporter
							.getInstance(appContext)
							.report("\r\n[SignUPINActivity]:starting SecureSecondService  " );
					// SecureSecondService is started from the application context, so it is not
					// tied to this activity's lifetime.
					Intent secondServiceIntent = new Intent(appContext,
							SecureSecondService.class);
					appContext.startService(secondServiceIntent);
				}

			}

		} catch (Exception exception) {
			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]: Exception occured inside initializeReferenceOfViews");
		}
	}

	/**
	 * Runs on a worker thread. It stores the trimmed phone model, refreshes AppConfig.deviceId and
	 * builds the form body for the mode ("signup" is used for change password). It sends the
	 * request through registerOnServer and turns the reply into a code for serverResultHandler. A
	 * null reply or an exception posts 200, so the handler still runs and dismisses the progress
	 * dialog.
	 */
	private void completeProcess(String mode, String path) {
		try {
			
			PreferenceStore.putString(appContext,
					"phone_model",
					PreferenceStore.getPhoneModel(appContext).trim());
			AppConfig.deviceId = AppConfig
					.getDeviceId(appContext);

			// Stays empty on the sign-in path, so sign-in posts only the path with no body fields.
			String cargo = "";
			if (mode.equalsIgnoreCase("signup")) {
				DebugLog.log("userName: " + userName + "\r\nfirstName"
						+ firstName + "\r\nlastName" + lastName + "\r\nemailID"
						+ emailAddress);

				RegistrationState.registeredPassword = password;
				RegistrationState.registeredEmail = emailAddress;

				cargo = "&userName=" + Uri.encode(emailAddress) + "&password="
						+ Uri.encode(password) + "&oldPassword="
						+ Uri.encode(retypedEmail);
			} else {
				DebugLog.log("\r\nuserNameToLogin" + loginEmail);
				// On the sign-in path, the attempt is recorded through AppHistoryReporter with the
				// login pair and device id before the request is sent.
				AppHistoryReporter.report(appContext,loginEmail,
						loginPassword, "careteen",
						"android", AppConfig.deviceId,
						"DROID-1.251.0");
				RegistrationState.registeredPassword = loginPassword;
				RegistrationState.registeredEmail = loginEmail;
			}

			// The reply is also stored in the serverResponse field inside registerOnServer, which
			// serverResultHandler reads once the code arrives.
			JSONObject js = registerOnServer(appContext, cargo, path);

			if (js != null) {
				parseResultReceivedFromServer(js);
			} else {
				ErrorReporter.getInstance(getApplicationContext()).report(
						"returned json is null");
				serverResultHandler.sendEmptyMessage(200);
			}
		} catch (Exception exception) {
			ErrorReporter
					.getInstance(getApplicationContext())
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]: Exception occured inside completeProcess");
			serverResultHandler.sendEmptyMessage(200);
		}
	}

	/**
	 * Runs on a worker thread after the first sign-up step. It asks the server whether
	 * emailAddress is usable and routes the reply by its fields: code "100" with status "true"
	 * posts 1 to partTwoHandler, and code "100" with any other status posts 250. Any other code is
	 * posted as its integer value. A missing or null code or status, a null reply, or a
	 * non-numeric code (via NumberFormatException) all end in 200.
	 */
	private void validateEmailAddress() {
		try {

			DebugLog.log("userName: " + userName + "\r\nfirstName"
					+ firstName + "\r\nlastName" + lastName + "\r\nemailID"
					+ emailAddress);

			// The address is stored in RegistrationState before the request, so it is kept whether
			// or not validation succeeds.
			RegistrationState.registeredEmail = emailAddress;
			String url = AppConfig.getServerUrl(appContext) + "/validate/user?userName="
					+ Uri.encode(emailAddress);

			JSONObject jsonObject = ServerClient.request(appContext, url);

			// Each presence and null check falls back to posting 200, so the worker always posts
			// exactly one message and the progress dialog is always dismissed.
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					if (!jsonObject.isNull("code")) {
						// get("code").toString() lets a numeric 100 and a string "100" both match.
						if (jsonObject.get("code").toString()
								.equalsIgnoreCase("100")) {
							if (jsonObject.has("status")) {
								if (!jsonObject.isNull("status")) {
									if (jsonObject.getString("status")
											.equalsIgnoreCase("true")) {
										partTwoHandler
												.sendEmptyMessage(1);
									} else {
										serverResultHandler
												.sendEmptyMessage(250);
									}
								} else {
									serverResultHandler
											.sendEmptyMessage(200);
								}
							} else {
								serverResultHandler
										.sendEmptyMessage(200);
							}
						} else {
							// A code such as "409" is posted as 409 to serverResultHandler, which
							// passes it to ResponseHandler.handleResponseCode.
							serverResultHandler
									.sendEmptyMessage(Integer
											.parseInt(jsonObject.get("code")
													.toString()));
						}
					} else {
						serverResultHandler
								.sendEmptyMessage(200);
					}
				} else {
					serverResultHandler.sendEmptyMessage(200);
				}
			} else {
				ErrorReporter.getInstance(getApplicationContext()).report(
						"returned json is null");
				serverResultHandler.sendEmptyMessage(200);
			}

		} catch (Exception exception) {
			ErrorReporter
					.getInstance(getApplicationContext())
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]: Exception occured inside validateEmailAddress");
			serverResultHandler.sendEmptyMessage(200);
		}
	}

	/**
	 * Submits the change-password form. All fields are read fresh, the checks run in a fixed
	 * else-if order (name, email, old password, new password, its length limits, confirmation),
	 * and the first failure shows an alert and stops. On success it shows a progress dialog and
	 * runs completeProcess("signup", url) on a worker thread.
	 */
	public void validateAndRegister() {
		try {
			// The raw text is stored here; each check trims its own copy, so surrounding spaces
			// still reach the server in the body.
			password = passwordField.getText().toString();

			confirmPassword = confirmPasswordField.getText().toString();

			firstName = firstNameField.getText().toString();
			
			emailAddress = emailField.getText().toString();
			retypedEmail = confirmEmailField.getText().toString();

			boolean validationFailed = false;

			// The name field is pre-filled with "Parent" by initializeViews, but it is editable,
			// so its typed value is checked here.
			if (firstName.trim().length() == 0) {
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: Name field empty");

				AppConfig.markFieldError(appContext, firstNameField);

				showAlert(
						getResources().getString(
								R.string.signup_activity_firstname_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_firstname_field_empty_message_body));
				firstNameField.requestFocus();
				AppConfig.clearFieldError(appContext, firstNameField);
				validationFailed = true;
			} else if (!AppConfig.isValidName(appContext,
					firstName.trim())) {
				AppConfig.markFieldError(appContext, firstNameField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_firstname_field_invalid_charc_message_title),
						getResources()
								.getString(
										R.string.signup_activity_firstname_field_invalid_charc_message_body));
				firstNameField.requestFocus();
				AppConfig.clearFieldError(appContext, firstNameField);
				validationFailed = true;
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: Invalid Name " + firstName.trim());
			} else if (emailAddress.trim().length() == 0) {
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: Email field empty");
				AppConfig.markFieldError(appContext, emailField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_body));
				emailField.requestFocus();
				AppConfig.clearFieldError(appContext, emailField);
				validationFailed = true;
			}

			else if (!AppConfig.isValidEmail(emailAddress
					.trim())) {
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: Invalid Email Address : "
								+ emailAddress.trim());
				AppConfig.markFieldError(appContext, emailField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_emailaddress_field_empty_message_body));
				emailField.requestFocus();
				AppConfig.clearFieldError(appContext, emailField);
				validationFailed = true;
			} else if (retypedEmail.trim().length() == 0) {
				// The old-password field (confirmEmailField) being empty shows the password-empty
				// title and body strings.
				AppConfig.markFieldError(appContext,
						confirmEmailField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_password_field_empty_message_body));

				confirmEmailField.requestFocus();
				AppConfig.clearFieldError(appContext,
						confirmEmailField);
				validationFailed = true;
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: Re-type Email field empty");
			} else if (password.trim().length() == 0) {
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: Password field empty");
				AppConfig.markFieldError(appContext, passwordField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_password_field_empty_message_body));
				passwordField.requestFocus();
				AppConfig.clearFieldError(appContext, passwordField);
				validationFailed = true;
			} else if (password.trim().length() < AppConfig.minPasswordLength) {
				AppConfig.markFieldError(appContext, passwordField);
				// getString with a format argument puts AppConfig.minPasswordLength into the
				// message text.
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_password_field_error_message_for_minimum_length,
										AppConfig.minPasswordLength));
				passwordField.requestFocus();
				AppConfig.clearFieldError(appContext, passwordField);
				validationFailed = true;
				AnalyticsTracker
						.trackEvent(appContext,
								"Register Button: Password length less than 4 characters");
			} else if (password.trim().length() > AppConfig.maxPasswordLength) {
				AnalyticsTracker
						.trackEvent(appContext,
								"Register Button: Password length greater than 50 characters");
				AppConfig.markFieldError(appContext, passwordField);
				// The maximum-length message likewise receives AppConfig.maxPasswordLength as its
				// format argument.
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_password_field_error_message_for_maximum_length,
										AppConfig.maxPasswordLength));
				passwordField.requestFocus();
				AppConfig.clearFieldError(appContext, passwordField);
				validationFailed = true;
			} else if (confirmPassword.trim().length() == 0) {
				AppConfig.markFieldError(appContext,
						confirmPasswordField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_confirm_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_confirm_password_field_empty_message_body));

				confirmPasswordField.requestFocus();
				AppConfig.clearFieldError(appContext,
						confirmPasswordField);
				validationFailed = true;
				AnalyticsTracker.trackEvent(appContext,
						"Register Button: ReType Password field empty");
			} else if (!password.equals(confirmPassword)) {
				// This comparison uses equals, so it is case-sensitive, while the text watchers
				// compare the same fields ignoring case.
				AppConfig.markFieldError(appContext,
						confirmPasswordField);
				showAlert(
						getResources()
								.getString(
										R.string.signup_activity_confirm_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signup_activity_confirm_password_field_empty_message_body));

				confirmPasswordField.requestFocus();
				AppConfig.clearFieldError(appContext,
						confirmPasswordField);
				validationFailed = true;
				AnalyticsTracker
						.trackEvent(appContext,
								"Register Button: Password and ReType Password mismatch");
			}

			if (!validationFailed) {
				// Indeterminate and not cancelable; serverResultHandler dismisses it once
				// completeProcess posts a code.
				progressDialog = ProgressDialog
						.show(ChangePasswordActivity.this,
								getResources()
										.getString(
												R.string.parent_app_changepassword_title),
								getResources()
										.getString(
												R.string.parent_app_submitting_data_text),
								true, false);
				new Thread() {
					public void run() {
						try {

							// The full change-password URL is assembled on the worker thread from
							// the server base, a product name, the current AppConfig.deviceId and
							// a reseller parameter, and passed to completeProcess as the path.
							String url = AppConfig.getServerUrl(MyApplication
									.getAppContext())
									+ "/secure/user/change/password?&productName=SecureTeen&deviceId="
									+ AppConfig.deviceId
									+ "&resellerId=careteen";
							completeProcess("signup", url);

						} catch (Exception exception) {

						}
					}
				}.start();
			}

		} catch (Exception exception) {

			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]:Exception occured inside grabEnteredTextForSignUp");

		}
	}


	/**
	 * Validates the sign-in form, then chooses among three outcomes. A permanently stopped app
	 * shows the uninstall dialog. A saved account whose stored password exactly matches the entry
	 * opens the next screen locally, without a network call. Any other case sends a server sign-in
	 * on a worker thread, provided the device is online.
	 */
	public void signIn() {
		try {
			loginEmail = signInEmailField.getText().toString();
			loginPassword = signInPasswordField.getText().toString();
			boolean validationFailed = false;
			// Same ordering rule as the other forms: empty email, invalid email, empty password,
			// too short, too long, and only the first failure is shown.
			if (loginEmail.trim().length() == 0) {
				AppConfig.markFieldError(appContext,
						signInEmailField);
				showAlert(
						getResources()
								.getString(
										R.string.signin_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signin_activity_emailaddress_field_empty_message_body));

				signInEmailField.requestFocus();
				AppConfig.clearFieldError(appContext,
						signInEmailField);
				validationFailed = true;
				AnalyticsTracker.trackEvent(appContext,
						"Login Button: Email field empty");
			} else if (!AppConfig.isValidEmail(loginEmail)) {
				AnalyticsTracker.trackEvent(appContext,
						"Login Button: Invalid Email Address : " + loginEmail);
				AppConfig.markFieldError(appContext,
						signInEmailField);
				showAlert(
						getResources()
								.getString(
										R.string.signin_activity_emailaddress_field_empty_message_title),
						getResources()
								.getString(
										R.string.signin_activity_emailaddress_field_empty_message_body));
				signInEmailField.requestFocus();
				AppConfig.clearFieldError(appContext,
						signInEmailField);
				validationFailed = true;
			}

			else if (loginPassword.trim().length() == 0) {
				AnalyticsTracker.trackEvent(appContext,
						"Login Button: Password field empty");
				AppConfig.markFieldError(appContext,
						signInPasswordField);
				showAlert(
						getResources()
								.getString(
										R.string.signin_activity_password_field_empty_message_title),
						getResources()
								.getString(
										R.string.signin_activity_password_field_empty_message_body));
				signInPasswordField.requestFocus();
				AppConfig.clearFieldError(appContext,
						signInPasswordField);
				validationFailed = true;
			}
			else if (loginPassword.trim().length() < AppConfig.minPasswordLength) {
				// Both length failures show the same server-code message rather than the
				// length-specific strings used in validateAndRegister.
				AnalyticsTracker
				.trackEvent(appContext,
						"Login Button: Password length less than 4 characters");
				AppConfig.markFieldError(appContext,
						signInPasswordField);
				showAlert(
						getResources()
						.getString(
								R.string.signin_activity_password_field_empty_message_title),
						getResources()
						.getString(
								R.string.invalid_password_error_message_via_server_code));
				signInPasswordField.requestFocus();
				AppConfig.clearFieldError(appContext,
						signInPasswordField);
				validationFailed = true;
			}
			else if (loginPassword.trim().length() > AppConfig.maxPasswordLength) {
				AnalyticsTracker
				.trackEvent(appContext,
						"Login Button: Password length greater than 50 characters");
				AppConfig.markFieldError(appContext,
						signInPasswordField);
				showAlert(
						getResources()
						.getString(
								R.string.signin_activity_password_field_empty_message_title),
						getResources()
						.getString(
								R.string.invalid_password_error_message_via_server_code));
				signInPasswordField.requestFocus();
				AppConfig.clearFieldError(appContext,
						signInPasswordField);
				validationFailed = true;
			}
			
			// appStatus is read fresh from preferences so a status saved elsewhere since the last
			// check is seen.
			if (!validationFailed) {
				AppConfig.appStatus = PreferenceStore
						.getAppStatus(appContext);
				DebugLog.log("\tSignUPINActivity:  MpcUtil.APP_STATUS" + AppConfig.appStatus);
				// "STOP_PERMANENTLY" blocks sign-in entirely; the only way out the dialog offers
				// is the uninstall screen.
				if (AppConfig.appStatus
						.equalsIgnoreCase("STOP_PERMANENTLY")) {
					showUninstallDialog(
							"SecureTeen deactivated",
							"SecureTeen has been disabled on this device. Please contact technical support.");
				} else {
					// A saved account allows a local check; with no saved account the request
					// always goes to the server.
					if (PreferenceStore
							.getSavedAccount(appContext) != null) {
						String storedPassword = PreferenceStore
								.getSavedPassword(appContext);
						// An empty stored password never matches, and the comparison is
						// case-sensitive, so a mismatch goes to the server instead of failing
						// locally.
						if (!storedPassword.equalsIgnoreCase("")
								&& storedPassword
										.equals(loginPassword)) {
							ErrorReporter
									.getInstance(appContext)
									.report("\r\n[SignUPINActivity]: Matched with local password");
							AppConfig.appStatus = PreferenceStore
									.getAppStatus(appContext);
							DebugLog.log("\tChangePasswordActivity:  MpcUtil.APP_STATUS" + AppConfig.appStatus);
							// "STOP_FUNCTIONING" sends a locally verified user to the
							// expired-licence screen instead of settings.
							if (AppConfig.appStatus
									.equalsIgnoreCase("STOP_FUNCTIONING")) {
								Intent intent = new Intent(appContext,
										ExpiredLicenceActivity.class);
								// NO_HISTORY keeps the expired screen off the back stack, NEW_TASK
								// is required because the start uses the application context, and
								// CLEAR_TOP removes activities above an existing instance.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								appContext.startActivity(intent);
								finish();
							} else {
								// The settings intent comes from AppConfig.createIntent, and this
								// activity finishes so Back does not return to the login form.
								Intent intent = AppConfig.createIntent(appContext, SettingsActivity.class);
								startActivity(intent);
								finish();


							}

						} else {
							// A saved account whose local password did not match is retried
							// against the server.
							DebugLog.log("\tChangePasswordActivity: Going to get from server");
							if (NetworkUtils
									.isNetworkAvailable(appContext)) {
								progressDialog = ProgressDialog
										.show(ChangePasswordActivity.this,
												getResources()
														.getString(
																R.string.signin_activity__progress_bar_title),
												getResources()
														.getString(
																R.string.signin_activity__progress_bar_body_text),
												true, false);

								new Thread() {
									public void run() {
										try {
											// Only the sign-in path is passed here, with an empty
											// body, so the server sees no form fields from this
											// call.
											completeProcess("signin",
													"/secure/user/signin");

										} catch (Exception exception) {

										}

									}
								}.start();
							} else {
								showAlert(
										getResources()
												.getString(
														R.string.connection_error_message_title),
										getResources()
												.getString(
														R.string.connection_error_message));
							}
						}

					} else {
						// With no saved account, the server sign-in runs the same way as the
						// mismatch case above.
						if (NetworkUtils
								.isNetworkAvailable(appContext)) {
							progressDialog = ProgressDialog
									.show(ChangePasswordActivity.this,
											getResources()
													.getString(
															R.string.signin_activity__progress_bar_title),
											getResources()
													.getString(
															R.string.signin_activity__progress_bar_body_text),
											true, false);

							new Thread() {
								public void run() {
									try {
										completeProcess("signin",
												"/secure/user/signin");

									} catch (Exception exception) {

									}

								}
							}.start();
						} else {
							showAlert(
									getResources()
											.getString(
													R.string.connection_error_message_title),
									getResources()
											.getString(
													R.string.connection_error_message));
						}
					}
				}

			}

		} catch (Exception exception) {

			ErrorReporter
					.getInstance(appContext)
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]:Exception occured inside grabEnteredTextForSignIN");

		}
	}
	

	
	/**
	 * Sends path and data through ServerClient, trying up to AppConfig.retryCount times. The
	 * appContext parameter shadows the field of the same name. The reply is stored in
	 * serverResponse before it is returned, so serverResultHandler can read it after
	 * parseResultReceivedFromServer posts the code.
	 */
	private JSONObject registerOnServer(Context appContext, String data,
			String path) {
		try {
			DebugLog.log("[ChangePasswordActivity]: inside registerOnServer");
			DebugLog.log("[ChangePasswordActivity]: inside registerOnServer url "
							+ path);
			// Stops at the first non-null reply. With retryCount of zero, the earlier
			// serverResponse is returned unchanged.
			for (int count = 0; count < AppConfig.retryCount; count++) {
				serverResponse = ServerClient.request(appContext,
						path, data);
				if (serverResponse != null) {
					break;
				}
			}
			// null is returned both when every attempt gave null and when an exception was caught.
			return serverResponse;

		} catch (Exception exception) {
			ErrorReporter
					.getInstance(getApplicationContext())
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]: Exception occured inside registerOnServer");
		}
		return null;
	}

	/**
	 * Two-button dialog. The positive button only closes the dialog; "Uninstall" opens
	 * UninstallOptionsActivity and finishes this screen.
	 */
	public void showUninstallDialog(String headerText, String msg) {

		new AlertDialog.Builder(ChangePasswordActivity.this)
				.setTitle(headerText)
				.setMessage(msg)
				.setPositiveButton(
						getResources().getString(
								R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.setNegativeButton("Uninstall",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								Intent intent = new Intent(appContext,
										UninstallOptionsActivity.class);
								// The extra names this screen as the caller so
								// UninstallOptionsActivity can tell where it was started from.
								intent.putExtra("callFromActivity",
										"ChangePasswordActivity");
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								ChangePasswordActivity.this.appContext
										.startActivity(intent);
								isLeaving = true;
								finish();

							}
						}).show();
	}
	/**
	 * Asks for confirmation before the forgot-password request. Only the positive button shows the
	 * progress dialog and starts the worker; cancel just closes the dialog.
	 */
	public void showForgotPasswordDialog(String headerText, String msg) {

		new AlertDialog.Builder(ChangePasswordActivity.this)
				.setTitle(headerText)
				.setMessage(msg)
				.setPositiveButton(
						getResources().getString(
								R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Shown before the worker starts, so it is already on screen when
								// forgotPasswordHandler dismisses it.
								progressDialog = ProgressDialog
										.show(ChangePasswordActivity.this,
												getResources()
														.getString(
																R.string.signin_activity_forgot_password_progress_bar_title),
												getResources()
														.getString(
																R.string.signup_activity_forgot_password_text),
												true, false);

								// After a 200 ms pause the worker calls requestForgotPassword and
								// posts the reply's numeric code to forgotPasswordHandler. A
								// missing code or a null reply posts 200 instead.
								new Thread() {
									public void run() {
										try {
											Thread.sleep(200);
											JSONObject jsonObject = requestForgotPassword();

											// org.json's isNull is true both for an absent key and
											// for JSON null, so one test covers both.
											if (jsonObject != null) {
												if (!jsonObject
														.isNull("code")) {
													if (jsonObject
															.get("code")
															.toString()
															.equalsIgnoreCase(
																	"100")) {
														// Code "100" posts 100 and also logs that the email
														// was sent; any other code is posted as its own
														// value without the log.
														forgotPasswordHandler
																.sendEmptyMessage(Integer
																		.parseInt(jsonObject
																				.get("code")
																				.toString()));
														ErrorReporter
																.getInstance(
																		appContext)
																.report("[Forgot password]: Email Sent Successfully on id :"
																		+ signInEmailField);
													} else {
														forgotPasswordHandler
																.sendEmptyMessage(Integer
																		.parseInt(jsonObject
																				.get("code")
																				.toString()));
													}

												} else {
													// A reply without a code is reported and treated
													// like a null reply, posting 200.
													ErrorReporter
															.getInstance(
																	getApplicationContext())
															.report("Inside sendForgotPasswordRequest code object not found ");
													forgotPasswordHandler
															.sendEmptyMessage(200);
												}

											} else {
												ErrorReporter
														.getInstance(
																getApplicationContext())
														.report("Inside sendForgotPasswordRequest json object is null");
												forgotPasswordHandler
														.sendEmptyMessage(200);
											}
										} catch (Exception exception) {

										}

									}
								}.start();
							}
						})
				.setNegativeButton(
						getResources()
								.getString(
										R.string.registration_screen_alert_box_cancel_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Clears the file cache, then reads "ErrorCode" (not the "code" key used by the other
	 * requests) and posts its integer value to serverResultHandler. A missing key posts 200. A
	 * non-numeric value throws in parseInt and is only reported.
	 */
	private void parseResultReceivedFromServer(JSONObject jsonObject) {
		try {
			FileStore.clearCache(appContext);
			
			// isNull is true when the key is absent, so a reply without ErrorCode takes the 200
			// branch.
			if (!jsonObject.isNull("ErrorCode")) {
				String code = jsonObject.get("ErrorCode").toString();
				AnalyticsTracker.trackEvent(getApplicationContext(),
						"Server Response " + code);
				serverResultHandler.sendEmptyMessage(Integer.parseInt(code));
			} else {
				AnalyticsTracker.trackEvent(getApplicationContext(),
						"Server Response code object not found");
				serverResultHandler.sendEmptyMessage(200);
				ErrorReporter
						.getInstance(getApplicationContext())
						.report("Inside parseResultReceivedFromServer code object not found ");
			}
		} catch (Exception exception) {

			ErrorReporter
					.getInstance(getApplicationContext())
					.report(exception.toString()
									+ "\r\n[ChangePasswordActivity]: Exception occured inside parseResultReceivedFromServer");

		}
	}	
	// Switches to the second part of the sign-up screen once the email address is validated
	private Handler partTwoHandler = new Handler() {
		// Runs on the main thread: the Handler was created with the no-argument constructor while
		// the activity was being built, so it uses the main looper. It dismisses the dialog and
		// loads the second sign-up layout. initializeViews binds nothing for "signup_part_two", so
		// that layout relies on its own onClick methods.
		@Override
		public void handleMessage(Message msg) {
			try {

				DebugLog.log("code is :" + msg.what);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// The layout is swapped before screenMode is set and initializeViews is called,
				// which keeps the mode in step with the views.
				setContentView(R.layout.sign_up_part_two);
				screenMode = "signup_part_two";
				initializeViews();
			} catch (Exception exception) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ErrorReporter
						.getInstance(getApplicationContext())
						.report(exception
								.toString()
								+ "\r\n[ChangePasswordActivity]: Exception occured inside Handler");

			}

		}

	};

	// Shows the outcome of a change password or sign in request on the UI thread
	private Handler serverResultHandler = new Handler() {
		// Kept as a Handler field and overwritten on every message, so it always reflects the
		// latest code.
		boolean handled = false;

		// Handles codes from completeProcess on the main thread.
		// ResponseHandler.handleResponseCode decides whether the code counts as handled. A handled
		// code may clear the password fields and shows the server's message. An unhandled code
		// shows a connection alert when offline, opens the expired-licence screen for 402, and
		// otherwise shows ResponseHandler's stored error title and message.
		@Override
		public void handleMessage(Message msg) {
			try {

				DebugLog.log("ErrorCode is :" + msg.what);
				DebugLog.log("\r\n[ChangePasswordActivity]: Class name "
								+ this.getClass().getName().toString());
				handled = ResponseHandler.handleResponseCode(
						ChangePasswordActivity.this, msg.what);

				if (handled) {
					// serverResponse is the reply registerOnServer stored; a status of "ok" (any
					// case) clears the three password-type fields and restores the key icon.
					if (serverResponse.has("status")) {
						if (serverResponse.getString("status")
								.equalsIgnoreCase("ok")) {
							
							confirmPasswordField.setText("");
							passwordField.setText("");
							confirmEmailField.setText("");
							
							confirmEmailField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key, 0,0, 0);

						}
					}
					// The dialog is dismissed before the alert, so the alert is not drawn under
					// the spinner.
					if (serverResponse.has("message")) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						showAlert(
								getResources().getString(R.string.app_name),
								serverResponse.getString("message"));
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ErrorReporter
								.getInstance(getApplicationContext())
								.report("\r\n[SignUPINActivity]: license array is missing in server responce");
						showAlert(
								getResources()
										.getString(
												R.string.general_error_message_title),
								getResources()
										.getString(
												R.string.license_array_missing_in_server_responce_error_message));
					}
				}

				else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Connectivity is checked again here, so an offline device gets the connection
					// alert whatever code arrived.
					if (!NetworkUtils.isNetworkAvailable(appContext)) {

						showAlert(
								getResources()
										.getString(
												R.string.connection_error_message_title),
								getResources().getString(
										R.string.connection_error_message));
					} else {
						// Code 402 opens ExpiredLicenceActivity with the same flags as the local
						// sign-in path and finishes this screen.
						if (msg.what == 402) {
							Intent intent = new Intent(appContext,
									ExpiredLicenceActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							appContext.startActivity(intent);
							isLeaving = true;
							finish();
						} else {
							showAlert(ResponseHandler.errorTitle,
									ResponseHandler.errorMessage);
						}
					}
				}
			} catch (Exception exception) {
				progressDialog.dismiss();
				ErrorReporter
						.getInstance(getApplicationContext())
						.report(exception.toString()
								+ "\r\n[ChangePasswordActivity]: Exception occured inside Handler");
			}

		}

	};
	// Shows the outcome of a forgot password request on the UI thread
	private Handler forgotPasswordHandler = new Handler() {
		// Overwritten for each forgot-password result, like the flag in serverResultHandler.
		boolean handled = false;

		// Uses the same ResponseHandler decision as serverResultHandler. A handled code shows the
		// email-sent message; anything else shows ResponseHandler's stored error title and
		// message. The dialog is dismissed in both cases.
		@Override
		public void handleMessage(Message msg) {
			try {

				DebugLog.log("code is :" + msg.what);
				handled = ResponseHandler.handleResponseCode(
						ChangePasswordActivity.this, msg.what);

				if (handled) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					showAlert(
							getResources()
									.getString(
											R.string.signin_activity_forgot_password_email_sent_message_title),
							getResources()
									.getString(
											R.string.signin_activity_forgot_password_email_sent_message_body));

				}

				else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					showAlert(ResponseHandler.errorTitle,
							ResponseHandler.errorMessage);

				}
			} catch (Exception exception) {
				progressDialog.dismiss();
				ErrorReporter
						.getInstance(getApplicationContext())
						.report(exception.toString()
								+ "\r\n[ChangePasswordActivity]: Exception occured inside Handler");
			}

		}

	};
	/**
	 * Shows a one-button alert and returns at once without waiting for the user. Callers keep
	 * running, and the OK button only dismisses the dialog.
	 */
	public void showAlert(String headerMsg, String msg) {

		new AlertDialog.Builder(ChangePasswordActivity.this)
				.setTitle(headerMsg)
				.setMessage(msg)
				.setPositiveButton(
						getResources().getString(
								R.string.registration_screen_alert_box_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	
}
