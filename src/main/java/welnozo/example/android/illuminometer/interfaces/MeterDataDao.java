/*
 * Declares storage operations for OutputData records. Reads take an Integer did; getMaxFs,
 * getMinFs and getAvgFs return Strings. allInsert stores a list together with a Document and
 * returns a boolean.
 */
package welnozo.example.android.illuminometer.interfaces;

import android.database.Cursor;

import welnozo.example.android.illuminometer.bean.Document;
import welnozo.example.android.illuminometer.bean.OutputData;

import java.util.List;

public interface MeterDataDao {
    void insertMeterdata(OutputData meterdata);
    void deleteMeterdata(Integer id);
    String getMaxFs(Integer did);
    String getMinFs(Integer did);
    String getAvgFs(Integer did);
    Cursor getAllMeterdata(Integer did);
    boolean allInsert(List<OutputData> outputDataList, Document document);
}
