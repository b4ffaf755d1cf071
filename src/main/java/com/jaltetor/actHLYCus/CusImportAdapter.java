/*
 * Builds a pickable list of phone contacts for import and adapts it to a ListView. load() first
 * reads each contact's id and display name into contactsById. It then walks the phone-number rows,
 * keeps numbers that reduce to 11 digits, and makes one item per number with a lowercase pinyin
 * section key. Those items are sorted by key and interleaved with one-letter header items (id 0)
 * in items. Finally it records the phones of saved customers in importedPhones, so getView shows
 * those rows as imported instead of checkable. load() touches no views, and the list should get
 * this adapter only after load returns.
 */
package com.jaltetor.actHLYCus;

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

import net.dalveria.wbzy.R;

import util.PinyinUtil;

import model.CusDao;
import model.CusEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.dalveria.basCtrl.CheckBoxSample;

public class CusImportAdapter extends BaseAdapter {

	/**
	 * One list row. A contact row holds a positive id, the contact's name, one normalised phone
	 * and its section key. A header row has id 0 and only sectionKey set, to a single letter or
	 * "#". selected is 0 or 1 and is flipped by the activity's click handler.
	 */
	public class ContactItem {
		public long id;
		public String name;
		public String phone;
		public String sectionKey;
		public int selected;
	}
	

	List<ContactItem> items;
	Context context;
	
	/**
	 * Contacts keyed by provider id, filled by the first query so that phone rows can be joined to
	 * a display name.
	 */
	HashMap <Long,ContactItem> contactsById;
	/**
	 * Used as a set: keys are saved customers' tel values and every value is an empty string. A
	 * row shows as imported only if its digit-only phone equals a stored tel exactly.
	 */
	HashMap <String,String> importedPhones;
	
	public CusImportAdapter(Context ctx) {
		context=ctx;
		contactsById=new HashMap <Long,ContactItem>();
		importedPhones=new HashMap <String,String>();
		items=new ArrayList<ContactItem>();
	}

	/**
	 * Neither step clears its collections, so calling load a second time on the same adapter
	 * appends a second copy of every row.
	 */
	public void load(){
		loadContacts();
		loadImportedPhones();
	}
	
	void loadImportedPhones(){
		// A null result leaves importedPhones empty, so every contact row stays selectable.
		CusEntity[] cusList=CusDao.query(context, null, null);
		if(cusList==null)return;
		for(int i=0;i<cusList.length;i++)
			importedPhones.put(cusList[i].tel, "");
	}

	void loadContacts(){
		final List<ContactItem> imported=new ArrayList<ContactItem> ();		
		final ContentResolver contentResolverCon = context.getContentResolver();
		final Cursor cursor = contentResolverCon.query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		// With no cursor nothing is added and items stays empty, so the list shows its single
		// no-contacts row.
		if (cursor == null) return;

		int idColum = cursor.getColumnIndex(ContactsContract.Contacts._ID);
		int nameColum = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		while (cursor.moveToNext()) {
			Long cId = cursor.getLong(idColum);
			String cName = cursor.getString(nameColum);
			{
				ContactItem e = new ContactItem();
				e.id = cId;
				e.name = cName;
				contactsById.put(cId, e);
			}
		}
		cursor.close();

		// Phone
		Cursor pc = contentResolverCon.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		final int colPhoneNumber = pc.getColumnIndex(
				ContactsContract.CommonDataKinds.Phone.NUMBER);
		final int colContactId = pc.getColumnIndex(
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		while (pc.moveToNext()) {
			String pNum = pc.getString(colPhoneNumber);
			pNum = digitsOnly(pNum);
			// A contact with several qualifying numbers yields one item per number. For example,
			// "+86 138-0000-0000" reduces to "13800000000" and is kept, while a 7-digit number is
			// skipped.
			if(pNum.length()!=11) continue; //只导入手机号码 
			Long contactId = pc.getLong(colContactId);
			ContactItem contact = contactsById.get(contactId);
			// Phone rows whose contact id did not come back from the first query are dropped.
			if (contact != null) {
                ContactItem cusItem =new ContactItem();
                cusItem.name =contact.name;
                cusItem.sectionKey =(""+PinyinUtil.toPinyin(cusItem.name)).toLowerCase();
                // A key that is empty or starts outside a-z, such as one beginning with a digit,
                // becomes "#", so all such contacts share one header.
                if(cusItem.sectionKey.length()<1||cusItem.sectionKey.charAt(0)<'a'||cusItem.sectionKey.charAt(0)>'z')
                        cusItem.sectionKey="#";
                cusItem.id =contact.id;
                cusItem.phone =pNum;
				imported.add(cusItem);

			}
		}
		pc.close();
		
		//排序
		Collections.sort(imported, new Comparator(){
			@Override
			public int compare(Object object1, Object object2) {
			    return compareItems((ContactItem)object1,(ContactItem)object2);
			}
			public int compareItems(ContactItem object1,ContactItem object2) {
                if(object1.sectionKey.equals(object2.sectionKey))return 0;
                if(object1.sectionKey.equals("#")) return 1;
                if(object2.sectionKey.equals("#")) return -1;
                return object1.sectionKey.compareTo(object2.sectionKey);
			}
		});
		
		//添加首字母
		String lastLetter="";	
		for(int i=0;i<imported.size();i++){
			ContactItem item=imported.get(i);
			if(item.sectionKey.length()>0){
				String letter=item.sectionKey.substring(0,1);
				if(!letter.equals(lastLetter)){
					lastLetter=letter;
					ContactItem item_szm=new ContactItem();
					item_szm.id=0;
					item_szm.sectionKey=letter;
					items.add(item_szm);
				}
			}
			items.add(item);
		}
	}

	/**
	 * Strips every "+86" first and then keeps only ASCII digits, so "+86 139 1234 5678" becomes
	 * "13912345678". Filtering first would leave the 8 and 6 in place and give 13 digits, failing
	 * the 11-digit test.
	 */
	static String digitsOnly(String in) {
		String c = "";
		in=in.replace("+86", "");
		char[] chars=in.toCharArray();
		for(int i=0;i<chars.length;i++){
			if (chars[i] >= '0' && chars[i] <= '9')
				c += chars[i];
		}
		return c;
	}
	
	/**
	 * Row kinds: 0 is a contact, 1 is a letter header, 2 is the placeholder for an empty list.
	 * getItemViewType must stay within 0..2.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if(position==0&&items.size()==0)// 没有联系人
			return 2;
		ContactItem item=getContactItem(position);
		return item.id>0?0:1; //0:一般项，1:首字母
	}

	@Override
	public int getCount() {
		// 没有联系人时返回1个
		if(items.size()==0)
			return 1;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getContactItem( position);
	}
	
	public ContactItem getContactItem(int position){
		// Returns null past the end, which is the case for position 0 when items is empty. Callers
		// test that case first.
		if (position >= items.size()) return null;
		return items.get( position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list recycles only views of the same type, and the placeholder binds no data, so a
		// recycled view can be returned as is.
		if(position==0&&items.size()==0){
			if(convertView!=null)
				return convertView;
			return LayoutInflater.from(context).inflate(R.layout.cus_import_firend_item_none, null);			
		}
		
		ContactItem item=getContactItem(position);
		if(item.id==0){
			if(convertView==null)
				convertView = LayoutInflater.from(context).inflate(R.layout.cus_import_firend_item_szm, null);			
			TextView txt_szm=(TextView)convertView.findViewById(R.id.tv_szm);
			txt_szm.setText(item.sectionKey);
		}
		else{
			if(convertView==null)
				convertView = LayoutInflater.from(context).inflate(R.layout.hly_cus_import_item, null);			
			CheckBoxSample checkCus = (CheckBoxSample)convertView.findViewById(R.id.checkCus);
			TextView checkCusTxt = (TextView)convertView.findViewById(R.id.checkCusTxt);

			TextView importedTxt = (TextView)convertView.findViewById(R.id.txtImported);
			// Imported numbers hide the checkbox and get a null tag, so the activity's click
			// handler ignores them. Selectable rows carry their item as the tag.
			if(importedPhones.containsKey(item.phone)){
				checkCus.setVisibility(View.GONE);
				checkCusTxt.setVisibility(View.GONE);
				importedTxt.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.WHITE);
				convertView.setTag(null);
			}
			else{
                // Checkbox, background and visibility are all set in every branch because
                // convertView may be a recycled row that showed another item's state.
                if (item.selected >0){
                    checkCus.setChecked(true,false);
                    convertView.setBackgroundColor(Color.parseColor("#e7fae7"));
                }
                else{
                	checkCus.setChecked(false,false);
                	convertView.setBackgroundColor(Color.WHITE);
                }
    			checkCus.setVisibility(View.VISIBLE);
    			checkCusTxt.setVisibility(View.VISIBLE);
    			importedTxt.setVisibility(View.GONE);
				convertView.setTag(item);
			}

			TextView txt_name = (TextView)convertView.findViewById(R.id.tv_name);
			TextView txt_tel = (TextView)convertView.findViewById(R.id.tv_tel);
			txt_name.setText(item.name);
			txt_tel.setText(item.phone);
		}	
		return convertView;
	}
}
