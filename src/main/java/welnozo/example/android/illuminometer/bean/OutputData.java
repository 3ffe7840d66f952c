/*
 * Holds one record with lux and tem readings plus an int id and serial. The two-argument
 * constructor leaves id and serial at 0. lux and tem are boxed Float, so they may be null, and
 * toString then prints "null" for them.
 */
package welnozo.example.android.illuminometer.bean;

public class OutputData {
    private int id;
    private Float tem;
    private Float lux;
    private int serial;

    public OutputData() {
    }

    public OutputData(Float lux, Float tem) {
        this.lux = lux;
        this.tem = tem;
    }

    public OutputData(int id, Float lux, Float tem, int serial) {
        this.id = id;
        this.lux = lux;
        this.tem = tem;
        this.serial = serial;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Float getTem() {
        return tem;
    }

    public void setTem(Float tem) {
        this.tem = tem;
    }

    public Float getLux() {
        return lux;
    }

    public void setLux(Float lux) {
        this.lux = lux;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        return "OutputData{" +
                "id=" + id +
                ", lux=" + lux +
                ", tem=" + tem +
                ", serial=" + serial +
                '}';
    }
}
