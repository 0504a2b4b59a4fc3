/*
 * Fills a preference screen of donation and request info: each summary is HTML built by a private
 * string method and rendered with Html.fromHtml, and the account-detail rows copy a value from
 * OnlineData to the clipboard when tapped. The "goReq" row opens a chat with the peer id from
 * OnlineData.suppIDget(). It first loads that peer as a single user or as a group chat, then
 * finishes the host activity. Every lookup by key assumes the key exists in R.xml.coffee_req.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.text.ClipboardManager;
import android.text.Html;
import android.widget.Toast;

import com.renlaria.android.ChatUser;
import com.renlaria.android.OnlineData;
import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.ViewUtils;
import com.renlaria.android.data.Friends;
import com.renlaria.android.data.Messages;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;
import com.renlaria.android.fragments.messages.ChatFragment;

import java.util.ArrayList;

public class CoffeeReqFragment extends MaterialPreferenceToolbarFragment {
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be inflated before any findPreference call below; otherwise each lookup
		// returns null and the chained setSummary throws.
		addPreferencesFromResource(R.xml.coffee_req);

		findPreference("inf0")
				.setSummary(Html.fromHtml(inf0()));
		findPreference("inf1")
				.setSummary(Html.fromHtml(inf1()));
		findPreference("inf2")
				.setSummary(Html.fromHtml(inf2()));

		// Section headers append canCopy(), so the tap-to-copy hint appears under each group of
		// copyable rows.
		findPreference("infQIWI")
				.setSummary(Html.fromHtml(infQIWI() + canCopy()));
		findPreference("req1")
				.setSummary(Html.fromHtml(req1()));
		// Each copy listener returns true to mark the click as handled, so the preference does not
		// take its default click action.
		findPreference("req1")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copy(OnlineData.q1(), getActivity());
				return true;
			}
		});
		findPreference("req2")
				.setSummary(Html.fromHtml(req2()));
				// The click copies the raw OnlineData.q2() value rather than the summary, so the "
				// (VISA)" suffix added by req2() stays out of the clipboard.
				findPreference("req2")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copy(OnlineData.q2(), getActivity());
				return true;
			}
		});
		findPreference("infWebMoney")
				.setSummary(Html.fromHtml(infWebMoney() + canCopy()));
		findPreference("wmz")
				.setSummary(Html.fromHtml(wmz()));
		findPreference("wmz")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copy(OnlineData.w1(), getActivity());
				return true;
			}
		});
		findPreference("wmr")
				.setSummary(Html.fromHtml(wmr()));
				findPreference("wmr")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copy(OnlineData.w2(), getActivity());
				return true;
			}
		});
		findPreference("wmu")
				.setSummary(Html.fromHtml(wmu()));
				findPreference("wmu")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copy(OnlineData.w3(), getActivity());
				return true;
			}
		});
		findPreference("priv24")
				.setSummary(Html.fromHtml(priv24() + canCopy()));
		findPreference("card")
				.setSummary(Html.fromHtml(card()));
				// card() shows both OnlineData.p1() and OnlineData.p2(), but a tap copies only
				// p1().
				findPreference("card")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				copy(OnlineData.p1(), getActivity());
				return true;
			}
		});
		findPreference("inf3")
				.setSummary(Html.fromHtml(inf3()));

		findPreference("inf4")
				.setSummary(Html.fromHtml(inf4()));

		findPreference("inf5")
				.setSummary(Html.fromHtml(inf5()));

		findPreference("reqInf")
				.setSummary(Html.fromHtml(reqInf()));
		// This summary is set inline rather than through a helper method, and the row's click
		// opens a chat instead of copying.
		findPreference("goReq")
				.setSummary(Html.fromHtml("<b>Подать заявку</b>"));
		findPreference("goReq")
		.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// getActivity() is the activity that openChat later finishes once the chat has
				// been opened.
				openChat(OnlineData.suppIDget(),getActivity());
				return true;
			}
		});

		findPreference("infAdd")
				.setSummary(Html.fromHtml(date()));
	}

	private String inf0() {
		return "<b>VK Coffee</b><i> - проект основан на энтузиазме автора. Однако автор-студент сильно нуждается в материальной поддержке. Ибо даже содержание модификации требует материальных вложений, уже не говоря о реалиях бытия.</i>";
	}

	private String inf1() {
		return "<b>VK Coffee не коммерческий проект и распостраняется бесплатно!</b><br><i>Если Вам продают APK файл модификации: сообщите автору модификации и знайте, это мошенники.</i>";
	}

	private String inf2() {
		return "<i>Снятие ограничений со всех функций происходит при оказании материальной помощи суммой <b>Категории 3</b> и подачи заявки.</i>";
	}

	private String inf3() {
		return "<b>Категория 3</b><br><i>Каждый, кто пожертвовал в сумме больше 50 гривен / 120 рублей, получает верификационную галочку в VK Coffee.</i>";
	}

	private String inf4() {
		return "<b>Категория 2</b><br><i>У кого в сумме 70 гривен / 170 рублей - будет добавлен в список меценатов проекта, который расположен в разделе \"О проекте VK Coffee\" .</i>";
	}

	private String inf5() {
		return "<b>Категория 1</b><br><i>При пожертвовании в сумме более 200 гривен / 500 рублей - присваивается значок кофе.</i>";
	}

	private String reqInf() {
		return "<b>Если Вы внесли сумму, которая попадает в одну из категорий, обязательно подайте заявку. В заявке должен быть скриншот/фотография платежа.</b>";
	}

	private String date() {
		return "<i>Заявки могут обрабатываться от 1-го до 5-ти дней. В среднем всё готово в течении 2-х дней.<br>Если Вы не получили галочку в течении этого промежутка, подайте заявку еще раз.</i>";
	}

	private String infQIWI() {
		return "<b>На эти счета лучше всего делать переводы гражданам РФ, которые используют СберБанк, Яндекс.Деньги и т.п.</b>";
	}

	private String req1() {
		return OnlineData.q1();
	}

	private String req2() {
		return OnlineData.q2() + " (VISA)";
	}

	private String infWebMoney() {
		return "<b>На эти счета лучше всего делать переводы пользователям WebMoney или же через сервисы/терминалы которые поддерживают WebMoney</b>";
	}

	private String wmz() {
		return OnlineData.w1();
	}

	private String wmr() {
		return OnlineData.w2();
	}

	private String wmu() {
		return OnlineData.w3();
	}

	private String canCopy() {
		return "<br><i>При нажатии реквизита, он копируется в буфер обмена</i>";
	}

	private String priv24() {
		return "<b>На этот счет лучше всего делать перевод гражданам Украины через украинские банки и ПриватБанк</b>";
	}

	/**
	 * Puts p1() and a card-type label on the first line and p2() in italics on the next line,
	 * split by <br>.
	 */
	private String card() {
		return OnlineData.p1() + " (MasterCard)" + "<br><i>"
				+ OnlineData.p2() + "</i>";
	}

	/**
	 * Uses the android.text ClipboardManager, whose setText replaces the current clipboard text;
	 * the toast then confirms the copy to the user.
	 */
	final void copy(String s, Activity act) {
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(s);
		Toast.makeText(act,
				"Реквизит скопирован в буфер обмена", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows a non-cancelable progress dialog, then loads the peer through a callback. Each result
	 * is handled inside act.runOnUiThread, so the dialog, the toast and the fragment navigation
	 * all run on the UI thread.
	 */
	private void openChat(final int uid, final Activity act){
		final ProgressDialog progress = new ProgressDialog(act);
		progress.setMessage(getString(R.string.loading));
		progress.setCancelable(false);
		progress.show();
		// Peer ids from 2000000000 up are group chats
		if (uid < 2000000000)
			Friends.getUsers(new ArrayList<Integer>(){{
				add(uid);
			}}, new Friends.GetUsersCallback() {
				@Override
				public void onUsersLoaded(ArrayList<UserProfile> users) {
					final ArrayList<UserProfile> f_users = users;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty result shows an error toast instead of opening a chat. In
							// both cases the dialog is then dismissed and the activity finished.
							if(f_users.size() == 0) Toast.makeText(act, R.string.err_text, Toast.LENGTH_SHORT).show();
							else {
								UserProfile p = f_users.get(0);
								new ChatFragment.Builder(p.uid, p.fullName).setPhoto(p.photo).go(act);
							}
							ViewUtils.dismissDialogSafety(progress);
							// RESULT_OK is set before finish() so that it is delivered to whoever
							// started the activity.
							act.setResult(Activity.RESULT_OK);
							act.finish();
						}
					});
				}
			});
		else{
			// Subtracting the offset turns the peer id into a chat id, so peer 2000000015 becomes
			// chat 15. The Builder below still receives the full peer id uid.
			Messages.getChatUsers(uid - 2000000000, new Messages.GetChatUsersCallback() {
				@Override
				public void onUsersLoaded(ArrayList<ChatUser> arrayList, final String title, String photo) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ViewUtils.dismissDialogSafety(progress);
							// The chat opens with the loaded title only; no photo is set in this
							// branch.
							new ChatFragment.Builder(uid, title).go(act);
							act.setResult(Activity.RESULT_OK);
							act.finish();
						}
					});
				}
			});
		}
	}
}
