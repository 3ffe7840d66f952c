/*
 * Declares storage operations for Document records: insert, modify, delete by id, fetch one by id
 * or the first one, and a Cursor over all of them.
 */
package welnozo.example.android.illuminometer.interfaces;

import android.database.Cursor;

import welnozo.example.android.illuminometer.bean.Document;

/**
 * Description:document的Dao层
 */

public interface DocumentDao {
     void insertDocument(Document document);
     void modifiyDocument(Document document);
     void deleteDocument(Integer id);
     Cursor getAllDocument(); //获取所有
     Document getDocument(Integer id); //根据id获取
     Document getTopDocument();//获取第一条
}
