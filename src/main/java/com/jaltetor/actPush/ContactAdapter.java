/*
 * Loads the device's contacts, keeps each phone number that reduces to 11 digits, and sorts the
 * rows by a lowercase pinyin key with letter header rows inserted between groups. It then feeds a
 * ListView with three row kinds: contact, header and an empty placeholder. load() must run before
 * the list is shown: loadContacts fills contactsById and items, and loadImported fills
 * importedPhones. getView uses importedPhones to show numbers already stored through UserCusDao as
 * imported instead of selectable.
 */
package com.jaltetor.actPush;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import util.PinyinUtil;

import model.UserCusDao;
import model.UserCusEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.dalveria.basCtrl.CheckBoxSample;

import net.dalveria.wbzy.R;

public class ContactAdapter extends BaseAdapter {
	/**
	 * Flat display list in sorted order, mixing header rows (contactId 0, sortKey holding one
	 * letter or "#") with contact rows.
	 */
	List<ContactItem> items;
	/**
	 * Keyed by the contacts table _ID, so the phone pass can attach a display name to each number.
	 */
	HashMap<Long, ContactItem> contactsById;
	/**
	 * Only the keys matter; values are always "". Keys are the stored tel values, which getView
	 * matches against normalized phones.
	 */
	HashMap<String, String> importedPhones;
	Context context;

	public ContactAdapter(Context c) {
		context = c;
		contactsById = new HashMap<Long, ContactItem>();
		importedPhones = new HashMap<String, String>();
		items = new ArrayList<ContactItem>();
	}

	/**
	 * 加载联系人和 导入过的联系人
	 */
	public void load() {
		loadContacts();
		loadImported();
	}

	/**
	 * A null result from the query leaves importedPhones empty, so every row stays selectable.
	 */
	void loadImported() {
		UserCusEntity[] uces = UserCusDao.query(context, null, null);
		if (uces == null)
			return;
		for (int i = 0; i < uces.length; i++) {
			importedPhones.put(uces[i].tel, "");
		}
	}

	/**
	 * Runs two passes: contacts into contactsById, then one ContactItem per qualifying phone row,
	 * so a contact with two mobile numbers appears twice.
	 */
	void loadContacts() {
		// all contact entries. ordered by sortKey 。
		List<ContactItem> contacts = new ArrayList<ContactItem>();
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor contactCur = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		if (contactCur == null)
			return;

		int ID_Index = contactCur.getColumnIndex(ContactsContract.Contacts._ID);
		int Name_Index = contactCur
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

		while (contactCur.moveToNext()) {
			Long contactId = contactCur.getLong(ID_Index);
			String name = contactCur.getString(Name_Index);

			ContactItem ci = new ContactItem();
			ci.contactId = contactId;
			ci.name = name;
			contactsById.put(contactId, ci);
		}
		contactCur.close();
		Cursor pCur = mContentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		int phoneIndex = pCur
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		int contactIdIndex = pCur
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		while (pCur.moveToNext()) {
			String phone = pCur.getString(phoneIndex);
			phone = normalizePhone(phone);
			// For example "+86 139-1234-5678" normalizes to "13912345678" and is kept; numbers
			// with any other digit count are dropped.
			if (phone.length() != 11)
				continue;
			long cid = pCur.getLong(contactIdIndex);
			ContactItem ci = contactsById.get(cid);
			// Phone rows whose contact id was not seen in the first pass are skipped.
			if (ci == null)
				continue;
			ContactItem item=new ContactItem();
			item.name=ci.name;
			item.sortKey = ("" + PinyinUtil.toPinyin(item.name)).toLowerCase();
			// Keys that are empty or start with anything outside a–z (digits, symbols) collapse to
			// "#", which the comparator sends to the end.
			if(item.sortKey.length()<1||item.sortKey.charAt(0)<'a'||item.sortKey.charAt(0)>'z'){
				item.sortKey="#";
			}
			item.contactId = ci.contactId;
			item.phone = phone;
			contacts.add(item);
		}
		pCur.close();
		// sort
		Collections.sort(contacts, new Comparator() {
			public int compare(Object a, Object b) {
				return compareItems((ContactItem) a, (ContactItem) b);
			}

			public int compareItems(ContactItem a, ContactItem b) {
				// "#" sorts after every letter key; other keys use plain String order. Equal keys
				// return 0, and Collections.sort is stable, so they keep the phone cursor's order.
				if (a.sortKey.equals(b.sortKey))
					return 0;
				if ((a.sortKey + "").equals("#"))
					return 1;
				if ((b.sortKey + "").equals("#"))
					return -1;
				return a.sortKey.compareTo(b.sortKey);
			}
		});

		// create items ，insert 字母索引
		String currSzm = "";
		// Sorting makes each first letter a contiguous run, so a header is emitted only when the
		// letter changes; keys "an", "bo", "bu" give a, an, b, bo, bu.
		for (int i = 0; i < contacts.size(); i++) {
			ContactItem item = contacts.get(i);
			if (item.sortKey.length() > 0) {
				String headerLetter = item.sortKey.substring(0, 1);
				if (!headerLetter.equals(currSzm)) {
					currSzm = headerLetter;
					ContactItem szmItem = new ContactItem();
					szmItem.contactId = 0;
					szmItem.sortKey = headerLetter;
					items.add(szmItem);
				}
			}
			items.add(item);
		}
	}

	/**
	 * Removes every "+86", then keeps only the characters '0'–'9'.
	 */
	static String normalizePhone(String p) {
		p = p.replace("+86", "");

		char[] tmp = p.toCharArray();
		p = "";
		for (int i = 0; i < tmp.length; i++)
			if (tmp[i] >= '0' && tmp[i] <= '9')
				p += tmp[i];
		return p;
	}

	/**
	 * Header rows set only sortKey and contactId 0; getView treats selected > 0 as checked.
	 */
	public class ContactItem {
		public String sortKey;

		public String name;
		public String phone;
		public long contactId;

		public int selected;
	}

	@Override
	public int getViewTypeCount() {
		// 0 is a contact row, 1 a header, 2 the empty placeholder; getItemViewType must return the
		// same codes so recycled views match their layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 && items.size() == 0)
			return 2;
		// Header rows carry contactId 0, so only contact rows take type 0.
		if (this.getEntry(position).contactId > 0)
			return 0;
		return 1;
	}

	@Override
	public int getCount() {
		// Reports one row when empty so the placeholder row can be shown.
		if (items.size() == 0)
			return 1;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ContactItem getEntry(int position) {
		// Returns null past the end, including position 0 when the list is empty.
		if (position >= items.size())
			return null;
		return items.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position == 0 && items.size() == 0) {
			// View type 2 is only given back for placeholder rows, so a recycled view here already
			// has that layout.
			if (view != null)
				return view;
			view = LayoutInflater.from(context).inflate(
					R.layout.cus_import_firend_item_none, null);
			return view;
		}

		ContactItem ce = getEntry(position);
		if (ce.contactId == 0) {
			if (view == null)
				view = LayoutInflater.from(context).inflate(
						R.layout.cus_import_firend_item_szm, null);
			TextView txtSZM = (TextView) view.findViewById(R.id.tv_szm);
			txtSZM.setText(ce.sortKey);
		} else {
			if (view == null)
				view = LayoutInflater.from(context).inflate(
						R.layout.cus_import_firend_item, null);

			CheckBoxSample checkCus = (CheckBoxSample) view
					.findViewById(R.id.checkCus);
			TextView checkCusTxt = (TextView) view
					.findViewById(R.id.checkCusTxt);

			TextView txtImported = (TextView) view
					.findViewById(R.id.txtImported);
			// Each branch sets every visibility because rows are recycled. Imported rows hide the
			// checkbox and get a null tag; selectable rows carry their item as the tag.
			if (importedPhones.containsKey(ce.phone)) {
				checkCus.setVisibility(View.GONE);
				checkCusTxt.setVisibility(View.GONE);
				txtImported.setVisibility(View.VISIBLE);
				view.setTag(null);
			} else {
				if (ce.selected > 0) {
					checkCus.setChecked(true, false);
					view.setBackgroundColor(Color.parseColor("#e7fae7"));
				} else {
					checkCus.setChecked(false, false);
					view.setBackgroundColor(Color.WHITE);
				}
				checkCus.setVisibility(View.VISIBLE);
				checkCusTxt.setVisibility(View.VISIBLE);
				txtImported.setVisibility(View.GONE);
				view.setTag(ce);
			}

			TextView txtPhoneName = (TextView) view
					.findViewById(R.id.tv_name);
			TextView txtPhone = (TextView) view
					.findViewById(R.id.tv_tel);
			txtPhoneName.setText(ce.name);
			txtPhone.setText(ce.phone);
		}
		return view;
	}
}
