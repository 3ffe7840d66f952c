package welnozo.example.android.illuminometer.bean;

/**
 * One saved record (a "file"): its title, date, remarks and units. The readings that belong to it
 * are stored apart, linked by this document's id. checked and show are list state only and are
 * not stored.
 */
public class Document {
    private int id;
    private String file_type;
    private String file_title;
    private String file_time;
    private String remarks;
    private String tem_unit;
    private String lux_unit;
    private boolean checked;
    private boolean show;

    public Document() {
    }

    /**
     * Leaves id at 0 until the document is read back from the database.
     */
    public Document(String file_type, String file_title, String file_time, String remarks,
                    String tem_unit, String lux_unit) {
        this.file_type = file_type;
        this.file_title = file_title;
        this.file_time = file_time;
        this.remarks = remarks;
        this.tem_unit = tem_unit;
        this.lux_unit = lux_unit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_title() {
        return file_title;
    }

    public void setFile_title(String file_title) {
        this.file_title = file_title;
    }

    public String getFile_time() {
        return file_time;
    }

    public void setFile_time(String file_time) {
        this.file_time = file_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTem_unit() {
        return tem_unit;
    }

    public void setTem_unit(String tem_unit) {
        this.tem_unit = tem_unit;
    }

    public String getLux_unit() {
        return lux_unit;
    }

    public void setLux_unit(String lux_unit) {
        this.lux_unit = lux_unit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
