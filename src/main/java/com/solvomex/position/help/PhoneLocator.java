/*
 * Looks up a mobile number's carrier type and region in a read-only SQLite database in the given
 * package's files directory. A matching number is looked up by its first seven digits in the
 * phones table, and that row's region id then selects a row in the regions table. Any other
 * number, or a missing row, yields a bean whose fields stay unset.
 */
package com.solvomex.position.help;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvomex.position.bean.NumberAddressBean;

public class PhoneLocator {

    public static NumberAddressBean queryPhoneAddress(String number, String packageName) {
        NumberAddressBean numberAddressBean = new NumberAddressBean();
        //1.数据库的地址。
        String dbPath = String.format("/data/data/%s/files/phone.db", packageName);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        //2.查询数据库
        if (number.matches("^1[34578]\\d{9}$")) {
            Cursor cursor = db.rawQuery
                    ("select * from phones where number=?", new String[]{number.substring(0, 7)});
            //3.判断结果
            if (cursor.moveToNext()) {
                // Column 3 holds the region id and column 2 the carrier type code; a code outside
                // 1 to 6 leaves the type unset.
                String regionId = cursor.getString(3);
                int cardType = cursor.getInt(2);
                switch (cardType) {
                    case 1:
                        numberAddressBean.setType("移动");
                        break;
                    case 2:
                        numberAddressBean.setType("联通");
                        break;
                    case 3:
                        numberAddressBean.setType("电信");
                        break;
                    //虚拟运营商
                    case 4:
                        numberAddressBean.setType("电信虚拟运营商");
                        break;
                    case 5:
                        numberAddressBean.setType("联通虚拟运营商");
                        break;
                    case 6:
                        numberAddressBean.setType("移动虚拟运营商");
                        break;
                }
                cursor.close();
                // The first cursor is closed before being reassigned; the close after this block
                // then closes this second cursor, or the first one when no phone row matched.
                cursor = db.rawQuery("select * from regions where id=?",
                        new String[]{regionId});
                if (cursor.moveToNext()) {
                    String city = cursor.getString(2);
                    String province = cursor.getString(1);
                    String area = cursor.getString(4);
                    numberAddressBean.setCity(city);
                    numberAddressBean.setProvince(province);
                    numberAddressBean.setArea(area);
                }
            }
            cursor.close();
        }
        db.close();

        return numberAddressBean;
    }

}
