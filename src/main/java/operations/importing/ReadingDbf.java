/*
 * Imports one DBF file into an IImportDataWrapper, choosing the row mapper from the file type. The
 * file is read twice: first only to count rows, then to map every row into a typed record. Both
 * passes report progress, so a complete import adds 1.0 in total: half after the count and the
 * other half spread evenly across the mapped rows. The mapped records are then filtered where
 * needed and handed to the wrapper's matching put method.
 */
package operations.importing;

import gui.IProgressUpdatable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Collection;

import log.LogLevel;
import log.Logger;

import operations.importing.interfaces.IDbfDataWrapper;
import operations.importing.interfaces.IFileInfo;
import operations.importing.interfaces.IHektometrovnikDbf;
import operations.importing.interfaces.IImportDataWrapper;
import operations.importing.interfaces.INadusekDbf;
import operations.importing.interfaces.IStaniceDbf;
import operations.importing.models.HektometrovnikDbf;
import operations.importing.models.NadusekDbf;
import operations.importing.models.StaniceDbf;

import org.jamel.dbf.processor.DbfProcessor;
import org.jamel.dbf.processor.DbfRowMapper;
import org.jamel.dbf.processor.DbfRowProcessor;

public class ReadingDbf {

    /**
     * The share of the progress total given to the counting pass; the mapping pass shares the
     * rest, which is the same amount.
     */
    private final static double COUNT_DONE_PROGRESS = 0.5;

    public static void read(IDbfDataWrapper dbfDataWrapper) throws FileNotFoundException {

        long count = getCount(dbfDataWrapper.getFile(), dbfDataWrapper.getProgressUpdatable());
        // With 200 rows, each mapped row adds 0.5 / 200 = 0.0025, so all rows together add 0.5.
        // With zero rows no row is mapped, so the increment is never applied.
        double progressIncrement = COUNT_DONE_PROGRESS / count;

        dbfDataWrapper.getProgressUpdatable().setProgressTitle("Čtení " + dbfDataWrapper.getFileInfo().getFileType());

        File file = dbfDataWrapper.getFile();
        IProgressUpdatable progressUpdatable = dbfDataWrapper.getProgressUpdatable();
        IImportDataWrapper importDataWrapper = dbfDataWrapper.getDataWrapper();
        IFileInfo fileInfo = dbfDataWrapper.getFileInfo();

        // Each case loads the whole file into a collection before anything is stored, so the
        // wrapper receives nothing until that file's mapping pass has finished.
        switch (fileInfo.getFileType()) {
            case HEKTOMETROVNIKY:
                Collection<IHektometrovnikDbf> hektometrovniky = readHektometrovniky(file, progressUpdatable, progressIncrement);
                hektometrovniky.forEach(importDataWrapper::putHektometrovnik);
                break;
            case STANICE:
                // Skip importing records with blank TUDU or invalid GPS coordinates
                Collection<IStaniceDbf> stanice = readStanice(file, progressUpdatable, progressIncrement);
                // The coordinate check runs on values after DbfRowToStanice has applied its
                // fallback columns. A station is dropped when either coordinate is exactly zero,
                // not only when both are.
                stanice.stream()
                        .filter(s -> !s.getTudu().trim().isEmpty())
                        .filter(s -> s.getLatitude() != 0 && s.getLongitude() != 0)
                        .forEach(importDataWrapper::putStanice);
                break;
            case NADUSEK:
                Collection<INadusekDbf> naduseky = readNaduseky(file, progressUpdatable, progressIncrement);
                naduseky.forEach(importDataWrapper::putNadusek);
                break;
        }
        Logger.INSTANCE.log(LogLevel.INFO, String.format("%s imported", fileInfo.getFileType()));
    }


    /**
     * Full pass over the file that only counts rows, then adds the counting share of progress in a
     * single step.
     */
    private static long getCount(File file, IProgressUpdatable progressUpdatable) {
        progressUpdatable.setProgressTitle("Zjišťování počtu řádků");
        DbfRowCounter counter = new DbfRowCounter();
        DbfProcessor.processDbf(file, counter);
        progressUpdatable.addProgress(COUNT_DONE_PROGRESS);
        return counter.count;
    }

    private static Collection<INadusekDbf> readNaduseky(File file, IProgressUpdatable progressUpdatable, double progressIncrement) {
        return DbfProcessor.loadData(file, new DbfRowToNadusek(progressUpdatable, progressIncrement));
    }

    private static Collection<IHektometrovnikDbf> readHektometrovniky(File file, IProgressUpdatable progressUpdatable, double  progressIncrement) throws FileNotFoundException {
        return DbfProcessor.loadData(new FileInputStream(file), new DbfRowToHektometrovnik(progressUpdatable, progressIncrement));
    }

    private static Collection<IStaniceDbf> readStanice(File file, IProgressUpdatable progressUpdatable, double  progressIncrement) throws FileNotFoundException {
        return DbfProcessor.loadData(new FileInputStream(file), new DbfRowToStanice(progressUpdatable, progressIncrement));
    }

    /**
     * Decodes a fixed-width DBF text field with the IBM852 code page and trims the padding, so
     * blank fields become empty strings.
     */
    private static String stringFromBytes(byte[] b) {
        return new String(b, Charset.forName("IBM852")).trim();
    }

    private static class DbfRowCounter implements DbfRowProcessor {
        private long count;

        @Override
        public void processRow(Object[] objects) {
            count++;
        }
    }

    /**
     * Template for the row mappers: mapRow is final, so each mapped row advances progress once,
     * and only after its doMap has returned.
     */
    private static abstract class BaseMapper<T> implements DbfRowMapper<T> {

        protected final IProgressUpdatable progressUpdatable;
        protected final double incrementValue;

        protected BaseMapper(IProgressUpdatable progressUpdatable, double incrementValue) {
            this.progressUpdatable = progressUpdatable;
            // Taking the absolute value keeps progress from ever moving backwards, whatever sign
            // the caller passes.
            this.incrementValue = Math.abs(incrementValue);
        }

        @Override
        public final T mapRow(Object[] objects) {
            T data = doMap(objects);
            progressUpdatable.addProgress(incrementValue);
            return data;
        }

        protected abstract T doMap(Object[] objects);
    }

    private static class DbfRowToStanice extends BaseMapper<IStaniceDbf> {

        private DbfRowToStanice(IProgressUpdatable progressUpdatable, double progressIncrement) {
            super(progressUpdatable, progressIncrement);
        }

        @Override
        public IStaniceDbf doMap(Object[] objects) {
            String name = stringFromBytes((byte[]) objects[1]);
            double kmPol = (double)objects[8];
            String tudu = stringFromBytes((byte[]) objects[12]);

            double latitude = (double) objects[29];
            double longitude = (double) objects[30];
            boolean invalidGPSCoords = false;
            if (latitude == 0 && longitude == 0) {
                latitude = (double) objects[31];
                longitude = (double) objects[32];
                invalidGPSCoords = true;
            }

            return new StaniceDbf(name, kmPol, tudu, longitude, latitude, invalidGPSCoords);
        }
    }

    private static class DbfRowToHektometrovnik extends BaseMapper<IHektometrovnikDbf> {

        private DbfRowToHektometrovnik(IProgressUpdatable progressUpdatable, double progressIncrement) {
            super(progressUpdatable, progressIncrement);
        }

        @Override
        public IHektometrovnikDbf doMap(Object[] objects) {
            String tudu = stringFromBytes((byte[]) objects[0]);
            double khmek = (double)objects[1];
            String kv = stringFromBytes((byte[]) objects[2]);
            double latitude = (double) objects[8];
            double longitude = (double) objects[9];
            return new HektometrovnikDbf(tudu, khmek, kv, longitude, latitude);
        }
    }

    private static class DbfRowToNadusek extends BaseMapper<INadusekDbf> {

        public DbfRowToNadusek(IProgressUpdatable progressUpdatable, double progressIncrement) {
            super(progressUpdatable, progressIncrement);
        }

        @Override
        public INadusekDbf doMap(Object[] objects) {
            String tdnu = stringFromBytes((byte[]) objects[0]);
            String tudu = stringFromBytes((byte[]) objects[1]);
            double kmFrom = (double)objects[2];
            double metersFrom = (double)objects[3];
            double kmTo = (double)objects[4];
            double metersTo = (double)objects[5];
            // The order column arrives as a floating-point number and is rounded to the nearest
            // whole number.
            long orderInTdnu = Math.round((Double) objects[6]);
            // countIn is true only when column 8 holds "z" after trimming, in either case.
            boolean countIn = stringFromBytes((byte[]) objects[8]).toLowerCase().equals("z");
            String stationFrom = stringFromBytes((byte[]) objects[10]);
            String stationTo = stringFromBytes((byte[]) objects[11]);
            return new NadusekDbf(tudu, tdnu, kmFrom, metersFrom, kmTo, metersTo, orderInTdnu,
                    countIn, stationFrom, stationTo);
        }
    }
}
