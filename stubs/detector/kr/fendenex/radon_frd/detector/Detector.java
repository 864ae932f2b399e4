/*
 * Stand-in for the radon detector (FRD1600, FRD800, FRD400), for tests only.
 * One device's state and its side of the control protocol. Every answer is computed from the
 * state and the commands received; nothing is canned.
 */
package kr.fendenex.radon_frd.detector;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Detector {
    /** Short ids of the notify characteristics: measurement answers and log data. */
    public static final int MEAS = 0x1525, LOG = 0x1526;

    /** One notification to send: characteristic short id (MEAS or LOG) and the bytes. */
    public record Packet(int characteristic, byte[] bytes) {}

    /**
     * One stored record. radon, m1 and m2 are as the device stores them: hundredths of pCi/L, or
     * whole Bq/m3 on FRD400_V2. temperature is in half degrees C.
     */
    public static final class Reading {
        public int radon, humidity, pressure, m1, m2;
        public float temperature;

        public Reading(int radon, float temperature, int humidity, int pressure, int m1, int m2) {
            this.radon = radon; this.temperature = temperature; this.humidity = humidity;
            this.pressure = pressure; this.m1 = m1; this.m2 = m2;
        }
    }

    public static final class Table {
        public LocalDateTime start;
        public final List<Reading> readings = new ArrayList<>();

        public Table(LocalDateTime start) { this.start = start; }
    }


    public final String address;
    public String name;
    /** 0 FRD1600, 1 FRD800, 2 FRD400, from the F16/F08/F04 tag of the name. */
    public final int type;
    public String modelName;
    public int rssi = -45;
    public String snDate = "20240115", serial;
    /** unit 0 pCi/L, 1 Bq/m3; avgTime and longStep are the indexes the app sends. */
    public int unit, avgTime, longStep, buzzer = 1, alarmOn = 1;
    /** Alarm level as stored: pCi/L, or whole Bq/m3 on FRD400_V2. */
    public float alarm;
    /** Radon level (pCi/L) that the simulated readings vary around, +-20 % over hours. */
    public float radon = 2.5f;
    public float temperature = 23.5f;
    public int humidity = 45, pressure = 1013, vib;
    public float factor = 1.0f, moduleFactor = 1.0f;
    public int moduleCh;
    public String firmware = "V1.2.3";
    public boolean measuring, logging = true;
    /** Start of the current (or last) measurement on the device clock; null if never started. */
    public LocalDateTime measStart;
    public final List<Table> tables = new ArrayList<>();
    /** The table being written, or null. */
    public Table writing;
    /** Every command written by the app, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private LocalDateTime clockBase = LocalDateTime.of(2024, 5, 20, 9, 0, 0);
    private long clockAt, measAt, stopAt, writingAt;
    private int pendingTable = -1, pendingType;

    public Detector(String address, String name) { this(address, name, null); }

    /**
     * Starts with three stored tables (12, 21 and 30 readings, from 6, 4 and 2 days back) and a
     * measurement running for 3 hours with logging on, writing a fourth table. modelName null
     * gives FRD1600, FRD800 or FRD400.
     */
    public Detector(String address, String name, String modelName) {
        this.address = address;
        this.name = name;
        type = name.contains("F08") ? 1 : name.contains("F04") ? 2 : 0;
        this.modelName = modelName != null ? modelName
                : new String[] {"FRD1600", "FRD800", "FRD400"}[type];
        serial = name.length() >= 13 ? name.substring(7, 13) : "000001";
        alarm = bq() ? 148 : 4.0f;
        clockAt = SystemClock.elapsedRealtime();
        for (int i = 0; i < 3; i++) {
            Table t = new Table(clockBase.minusDays(6 - 2 * i).withHour(8).withMinute(0));
            for (int k = 0, n = 12 + 9 * i; k < n; k++)
                t.readings.add(reading(radon * (1 + 0.3 * Math.sin((k + 4 * i) / 3.0)), k));
            tables.add(t);
        }
        measuring = true;
        measAt = clockAt - 3 * 3600_000L;
        measStart = clockBase.minusHours(3);
        writing = new Table(measStart);
        writingAt = measAt;
        tables.add(writing);
        update();
    }

    // ---- state -------------------------------------------------------------------------------

    public boolean bq() { return "FRD400_V2".equals(modelName); }

    /** FRD400_A and FRD400_V2 log temperature, humidity and pressure in separate streams. */
    public boolean multiLog() { return bq() || "FRD400_A".equals(modelName); }

    /** Record interval in seconds: 10 min on FRD1600, 60 min on FRD800/FRD400. */
    public int interval() { return type == 0 ? 600 : 3600; }

    public synchronized LocalDateTime now() {
        return clockBase.plusSeconds((SystemClock.elapsedRealtime() - clockAt) / 1000);
    }

    public synchronized void setClock(LocalDateTime t) {
        clockBase = t;
        clockAt = SystemClock.elapsedRealtime();
    }

    /** Seconds since the measurement started; frozen when stopped. */
    public synchronized long processSeconds() {
        return measStart == null ? 0 : ((measuring ? SystemClock.elapsedRealtime() : stopAt) - measAt) / 1000;
    }

    public synchronized void start() {
        update();
        measuring = true;
        measAt = SystemClock.elapsedRealtime();
        measStart = now();
        writing = null;
        if (logging) newTable();
    }

    public synchronized void stop() {
        update();
        if (measuring) stopAt = SystemClock.elapsedRealtime();
        measuring = false;
        writing = null;
    }

    public synchronized void setLogging(boolean on) {
        update();
        logging = on;
        if (!on) writing = null;
        else if (measuring && writing == null) newTable();
    }

    /** Appends the readings due in the table being written; every command calls this first. */
    public synchronized void update() {
        if (!measuring || writing == null) return;
        long due = (SystemClock.elapsedRealtime() - writingAt) / 1000 / interval();
        double t0 = (writingAt - measAt) / 1000.0;
        for (int k = writing.readings.size(); k < due && k < 65535; k++)
            writing.readings.add(reading(mean(t0 + k * interval(), t0 + (k + 1) * interval()), k));
    }

    private void newTable() {
        if (tables.size() >= 10) tables.remove(0);
        writing = new Table(now());
        writingAt = SystemClock.elapsedRealtime();
        tables.add(writing);
    }

    private Reading reading(double pci, int k) {
        float temp = Math.round((temperature + 1.5 * Math.sin(k / 5.0)) * 2) / 2f;
        return new Reading(raw(pci), temp, humidity + k % 7 - 3, pressure + k % 5 - 2,
                raw(pci * 0.96), raw(pci * 1.04));
    }

    /** A pCi/L value as the device stores it. */
    private int raw(double pci) {
        return (int) Math.max(0, Math.min(65535, Math.round(bq() ? pci * 37 : pci * 100)));
    }

    /** Integral over measurement time t (s) of level(t) = radon * (1 + 0.2 sin(t / 7200)). */
    private double integral(double t) { return radon * (t - 1440 * Math.cos(t / 7200)); }

    /** Mean radon (pCi/L, with the correction factor) between t1 and t2 s of measurement. */
    private double mean(double t1, double t2) {
        if (t2 <= t1) return factor * radon * (1 + 0.2 * Math.sin(t1 / 7200));
        return factor * (integral(t2) - integral(t1)) / (t2 - t1);
    }

    /** Mean over the last `seconds` of the measurement (or all of it if shorter). */
    private double recent(long seconds) {
        if (measStart == null) return 0;
        long t = processSeconds();
        return mean(Math.max(0, t - seconds), t);
    }

    private long pulses(long seconds) {
        long t = processSeconds();
        double cpmPerPci = new double[] {1.6, 0.8, 0.4}[type];
        return measStart == null ? 0
                : (long) ((integral(t) - integral(Math.max(0, t - seconds))) * cpmPerPci / 60);
    }

    /** Highest hourly mean of the last 30 days; the current mean before the first hour. */
    private double peak() {
        long hours = processSeconds() / 3600;
        double max = recent(3600);
        for (long h = Math.max(0, hours - 720); h < hours; h++)
            max = Math.max(max, mean(h * 3600, h * 3600 + 3600));
        return max;
    }

    private int adc(int i) { return 1180 + 15 * i + Math.round(temperature * 2); }

    // ---- protocol ----------------------------------------------------------------------------

    /** Takes one command as written to 0x1524 and returns the notifications it causes. */
    public synchronized List<Packet> receive(byte[] command) {
        received.add(command.clone());
        update();
        List<Packet> out = new ArrayList<>();
        if (command.length == 0) return out;
        int cmd = command[0] & 255;
        byte[] d = command.length > 2
                ? Arrays.copyOfRange(command, 2, Math.min(command.length, 2 + (command[1] & 255)))
                : new byte[0];
        if (type == 0) frd1600(cmd, d, out);
        else frd800(cmd, d, out);
        return out;
    }

    private void frd1600(int cmd, byte[] d, List<Packet> out) {
        int n = u(d, 0);
        switch (cmd) {
            case 178 -> setClock(d);
            case 180 -> {
                for (int q : new int[] {162, 163, 19, 32, 181}) out.add(answer(q));
                for (int i = 0; i < 10; i += 2) out.add(tablePair(i));
            }
            case 49 -> out.add(tablePair(n));
            case 52 -> out.add(meas(52, new Buf().b(n, checksum(stream(n, 0)))));
            case 50 -> log(stream(n, 0), out);
            case 51 -> { delete(n); out.add(answer(181)); }
            case 16 -> { if (n != 0) start(); else stop(); }
            case 20 -> { setLogging(n != 0); out.add(answer(181)); }
            case 18 -> { settings(d); out.add(answer(19)); }
            case 182 -> { factor = f(d, 0); out.add(answer(183)); }
            case 160 -> setSn(d);
            case 161 -> modelName = str(d, 1, n);
            case 19, 21, 32, 34, 162, 163, 181, 183 -> out.add(answer(cmd));
            default -> { }
        }
    }

    private void frd800(int cmd, byte[] d, List<Packet> out) {
        int n = u(d, 0);
        switch (cmd) {
            case 195 -> setClock(d);
            case 229 -> {
                pendingTable = n;
                pendingType = multiLog() ? u(d, 1) : 0;
                Buf b = new Buf().b(n);
                if (multiLog()) b.b(pendingType);
                out.add(meas(229, b.b(checksum(stream(n, pendingType)))));
            }
            case 226 -> log(stream(n, n == pendingTable ? pendingType : 0), out);
            case 225 -> out.add(tableInfo(n));
            case 227 -> { delete(n); out.add(answer(224)); }
            case 228 -> { setLogging(n != 0); out.add(answer(224)); }
            case 196 -> { settings(d); out.add(answer(178)); }
            case 16 -> { if (n != 0) start(); else stop(); }
            case 210 -> factor = f(d, 0);
            case 209 -> setSn(d);
            case 214 -> modelName = str(d, 2, u(d, 1));
            case 218 -> { moduleCh = n; moduleFactor = f(d, 1); out.add(answer(219)); }
            case 219 -> { moduleCh = n; out.add(answer(219)); }
            case 175, 176, 177, 178, 179, 180, 181, 211, 212, 224 -> out.add(answer(cmd));
            default -> { }
        }
    }

    /** The answer to a query, as [cmd, length, payload]. */
    private Packet answer(int q) {
        Buf b = new Buf();
        long t = processSeconds();
        switch (q) {
            case 162, 176 -> b.str(fit(snDate, 8) + fit(serial, 6));
            case 163, 177 -> {
                String m = modelName.length() > 17 ? modelName.substring(0, 17) : modelName;
                b.b(m.length()).str(m);
            }
            case 19, 178 -> {
                b.b(unit, avgTime, longStep, buzzer, alarmOn);
                if (type != 0 && bq()) b.i2(Math.round(alarm)); else b.f(alarm);
            }
            case 21, 181 -> {
                if (type == 0 && q == 181) b.b(tables.size(), current(), logging ? 1 : 0);
                else b.b(vib, (int) temperature, humidity).i2(pressure);
            }
            case 32 -> {
                long step = 1800L << Math.min(longStep, 3);
                double longTerm = t < step ? 0 : mean(0, t / step * step);
                b.b(measuring ? 1 : 0).i4(t).f((float) recent(60L * (30 << Math.min(avgTime, 3))))
                        .f((float) longTerm).i4(pulses(t));
            }
            case 34 -> {
                for (int i = 0; i < 5; i++) b.i2(adc(i));
                b.f(t < 60 ? 0 : pulses(t) * 60f / t);
            }
            case 183, 211 -> b.f(factor);
            case 175 -> b.str(fit(firmware, 6));
            case 179 -> {
                long window = avgTime == 0 ? 3600 : 600;
                b.b(measStart != null && t >= window ? 1 : 0).i2(raw(recent(window)))
                        .i2(raw(recent(86400))).i2(raw(recent(2 * 86400)))
                        .i2(raw(recent(30 * 86400))).i2(raw(peak()))
                        .i2(pulses(t)).i2(pulses(600)).i2(pulses(3600));
            }
            case 180 -> b.b(measuring ? 1 : 0).date(measStart).i2(t / 86400)
                    .b((int) (t / 3600 % 24), (int) (t / 60 % 60), (int) (t % 60));
            case 224 -> b.b(logging ? 1 : 0, tables.size());
            case 219 -> b.b(moduleCh).f(moduleFactor);
            case 212 -> {
                long sum = 0;
                for (int i = 0; i < 5; i++) sum += adc(i);
                b.i4(sum);
            }
            default -> throw new IllegalArgumentException("no answer " + q);
        }
        return meas(q, b);
    }

    /** Index of the table being written, else of the last table. */
    private int current() {
        int i = tables.indexOf(writing);
        return i >= 0 ? i : Math.max(0, tables.size() - 1);
    }

    /** 49: tables n and n+1, each [index*16 + save status, count, start]; absent ones 0xFF. */
    private Packet tablePair(int n) {
        Buf b = new Buf();
        for (int i = n; i < n + 2; i++) {
            if (i >= tables.size()) { for (int k = 0; k < 9; k++) b.b(0xFF); continue; }
            Table t = tables.get(i);
            b.b(i * 16 + (t == writing ? 1 : 0)).i2(t.readings.size()).date(t.start);
        }
        return meas(49, b);
    }

    /** 225: [count, peak in hundredths of pCi/L, save status, checksum, start, end]. */
    private Packet tableInfo(int n) {
        Buf b = new Buf();
        if (n >= tables.size()) return meas(225, b.b(new int[18]));
        Table t = tables.get(n);
        int peak = 0;
        for (Reading r : t.readings) peak = Math.max(peak, r.radon);
        if (bq()) peak = Math.round(peak * 100 / 37f);
        int count = t.readings.size();
        b.i2(count).i2(peak).b(t == writing ? 1 : 0, checksum(stream(n, 0))).date(t.start)
                .date(t.start.plusSeconds((long) Math.max(0, count - 1) * interval()));
        return meas(225, b);
    }

    /**
     * Log stream of table n, two bytes per record. logType 0 radon, 1 temperature (signed whole
     * degrees, -128 for -0.5) and humidity, 2 pressure with the top bit as the +0.5 degree step,
     * 3 M1, 4 M2.
     */
    byte[] stream(int n, int logType) {
        Buf b = new Buf();
        if (n < 0 || n >= tables.size()) return b.toByteArray();
        for (Reading r : tables.get(n).readings) {
            int whole = (int) r.temperature;
            boolean half = Math.abs(r.temperature - whole) >= 0.25f;
            switch (logType) {
                case 1 -> b.b(r.temperature < 0 && whole == 0 && half ? -128 : whole, r.humidity);
                case 2 -> b.i2((r.pressure & 0x7FFF) | (half ? 0x8000 : 0));
                case 3 -> b.i2(r.m1);
                case 4 -> b.i2(r.m2);
                default -> b.i2(r.radon);
            }
        }
        return b.toByteArray();
    }

    static int checksum(byte[] bytes) {
        int sum = 0;
        for (byte x : bytes) sum += x & 255;
        return sum & 255;
    }

    /** Log data goes out in 20-byte packets, the last one zero-padded. */
    private static void log(byte[] data, List<Packet> out) {
        for (int i = 0; i < data.length; i += 20)
            out.add(new Packet(LOG, Arrays.copyOfRange(data, i, i + 20)));
    }

    private static Packet meas(int cmd, Buf payload) {
        byte[] p = payload.toByteArray();
        if (p.length > 18) throw new IllegalStateException("payload of " + cmd + " too long");
        byte[] bytes = new byte[p.length + 2];
        bytes[0] = (byte) cmd;
        bytes[1] = (byte) p.length;
        System.arraycopy(p, 0, bytes, 2, p.length);
        return new Packet(MEAS, bytes);
    }

    private void delete(int n) {
        if (n >= tables.size()) return;
        if (tables.remove(n) == writing) writing = null;
    }

    private void setClock(byte[] d) {
        try {
            setClock(LocalDateTime.of(2000 + u(d, 0), u(d, 1), u(d, 2), u(d, 3), u(d, 4), u(d, 5)));
        } catch (DateTimeException ignored) {
            // a device keeps its clock when given an impossible date
        }
    }

    /** Settings as the app sends them: unit, avg, long, buzzer, alarm on/off, alarm level. */
    private void settings(byte[] d) {
        unit = u(d, 0); avgTime = u(d, 1); longStep = u(d, 2); buzzer = u(d, 3); alarmOn = u(d, 4);
        alarm = type != 0 && bq() ? u(d, 5) << 8 | u(d, 6) : f(d, 5);
    }

    private void setSn(byte[] d) {
        snDate = str(d, 0, 8);
        serial = str(d, 8, 6);
    }

    private static int u(byte[] d, int i) { return i < d.length ? d[i] & 255 : 0; }

    /** Float sent least significant byte first. */
    private static float f(byte[] d, int i) {
        return Float.intBitsToFloat(
                u(d, i) | u(d, i + 1) << 8 | u(d, i + 2) << 16 | u(d, i + 3) << 24);
    }

    /** s cut or space-padded to n characters. */
    private static String fit(String s, int n) { return String.format("%-" + n + "." + n + "s", s); }

    private static String str(byte[] d, int from, int len) {
        int end = Math.min(d.length, from + len);
        return from >= end ? "" : new String(d, from, end - from, StandardCharsets.US_ASCII);
    }

    /** Answer bytes: ints big-endian, floats least significant byte first, dates yyMMddHHmmss. */
    private static final class Buf extends ByteArrayOutputStream {
        Buf b(int... v) {
            for (int x : v) write(x);
            return this;
        }

        /** Unsigned 2-byte field: values past 0..65535 are clamped. */
        Buf i2(long v) {
            v = Math.max(0, Math.min(65535, v));
            return b((int) (v >> 8), (int) v);
        }

        Buf i4(long v) { return b((int) (v >> 24), (int) (v >> 16), (int) (v >> 8), (int) v); }

        Buf f(float v) {
            int x = Float.floatToIntBits(v);
            return b(x, x >> 8, x >> 16, x >> 24);
        }

        Buf str(String s) {
            byte[] a = s.getBytes(StandardCharsets.US_ASCII);
            write(a, 0, a.length);
            return this;
        }

        Buf date(LocalDateTime t) {
            return t == null ? b(0, 0, 0, 0, 0, 0) : b(t.getYear() % 100, t.getMonthValue(),
                    t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
        }
    }
}
