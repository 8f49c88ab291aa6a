/*
 * Builds a benchmark form into a host panel and runs the chosen operation against one space on
 * background threads, so the Swing event thread never waits on the space. Start reads the fields
 * into a BenchmarkGUIConfiguration, and run walks repeats and batches, calling runPhase for each
 * phase the operation names. runPhase starts one worker per configured thread, each running
 * runThread over its own range of entry indexes and adding to shared atomic counters. For notify
 * operations a listener is registered before a batch's phases and its event count is awaited after
 * them. Every result line is shown through report and collected, then appended to a file when
 * asked.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionFactory;

/**
 * The benchmark of a space: its settings and results, built into the panel it is given, and the
 * run of the chosen operations against the space with those settings. Map operations are the
 * space operations on keyed entries: Put writes, Get reads and Remove takes.
 */
public class GigaBenchmark
{
    /**
     * Operations offered while the object type is the space type; the operation box starts with
     * this list because that type is the first, and so the selected, item of the object type box.
     */
    private static final String[] SPACE_OPERATIONS = {BenchmarkGUIConfiguration.VALUE_WRITE,
            BenchmarkGUIConfiguration.VALUE_READ, BenchmarkGUIConfiguration.VALUE_TAKE,
            BenchmarkGUIConfiguration.VALUE_WRITE_AND_READ, BenchmarkGUIConfiguration.VALUE_WRITE_AND_TAKE,
            BenchmarkGUIConfiguration.VALUE_WRITE_AND_NOTIFY};
    /**
     * Operations offered for the map type; run renames them to the space phases they stand for.
     */
    private static final String[] MAP_OPERATIONS = {BenchmarkGUIConfiguration.VALUE_PUT,
            BenchmarkGUIConfiguration.VALUE_GET, BenchmarkGUIConfiguration.VALUE_REMOVE,
            BenchmarkGUIConfiguration.VALUE_PUT_AND_GET, BenchmarkGUIConfiguration.VALUE_PUT_AND_REMOVE};

    private IJSpace space;
    private JComboBox objectTypeBox = new JComboBox(new String[] {BenchmarkGUIConfiguration.VALUE_JAVA_SPACE,
            BenchmarkGUIConfiguration.VALUE_MAP});
    private JComboBox operationBox = new JComboBox(SPACE_OPERATIONS);
    private JTextField threadsField = new JTextField("1");
    private JTextField iterationsField = new JTextField("1000");
    private JTextField entrySizeField = new JTextField("100");
    private JTextField samplingField = new JTextField("500");
    private JTextField batchesField = new JTextField("1");
    private JTextField timeoutField = new JTextField("1000");
    private JCheckBox foreverLeaseBox = new JCheckBox("Forever", true);
    private JTextField leaseField = new JTextField("60000");
    private JCheckBox cleanSpaceBox = new JCheckBox("Clean space before each run");
    private JTextField repeatsField = new JTextField("1");
    private JComboBox transactionBox = new JComboBox(new String[] {BenchmarkGUIConfiguration.VALUE_NONE_TRANSACTION,
            BenchmarkGUIConfiguration.VALUE_LOCAL_TRANSACTION});
    private JTextField commitFrequencyField = new JTextField("10");
    private JCheckBox saveBox = new JCheckBox("Save results to file");
    private JTextField fileField = new JTextField("benchmark-results.txt");
    private JButton startButton = new JButton("Start");
    private JTextArea resultsArea = new JTextArea(12, 60);

    /**
     * Builds the settings and results into host.
     */
    public GigaBenchmark(JFrame parentFrame, SpaceBrowser spaceBrowser, JPanel host, IJSpace space,
                         String spaceName, String containerHostName, SecurityContext securityContext)
    {
        this.space = space;
        // The context is set on the space before any benchmark call and only when one is given.
        if (securityContext != null)
            space.setSecurityContext(securityContext);
        // Zero rows lets the grid grow as needed; with four columns each row holds two label and
        // component pairs, so the sixteen settings take eight rows.
        JPanel settings = new JPanel(new GridLayout(0, 4, 5, 2));
        addSetting(settings, "Object type", objectTypeBox);
        addSetting(settings, "Operation", operationBox);
        addSetting(settings, "Threads", threadsField);
        addSetting(settings, "Iterations", iterationsField);
        addSetting(settings, "Entry size (bytes)", entrySizeField);
        addSetting(settings, "Sampling rate (operations)", samplingField);
        addSetting(settings, "Batches", batchesField);
        addSetting(settings, "Read/take timeout (ms)", timeoutField);
        addSetting(settings, "Lease", foreverLeaseBox);
        addSetting(settings, "Lease time (ms)", leaseField);
        addSetting(settings, "Repeats", repeatsField);
        addSetting(settings, "", cleanSpaceBox);
        addSetting(settings, "Transactions", transactionBox);
        addSetting(settings, "Commit frequency", commitFrequencyField);
        addSetting(settings, "", saveBox);
        addSetting(settings, "File name", fileField);
        settings.setBorder(new TitledBorder("Benchmark of space " + spaceName + " on " + containerHostName));
        // Refills the operation box with the list for the chosen object type, so an operation of
        // the other type can't stay selected.
        objectTypeBox.addActionListener(e -> {
            operationBox.removeAllItems();
            for (String operation : BenchmarkGUIConfiguration.VALUE_MAP.equals(objectTypeBox.getSelectedItem())
                    ? MAP_OPERATIONS : SPACE_OPERATIONS)
                operationBox.addItem(operation);
        });
        startButton.addActionListener(e -> start());
        resultsArea.setEditable(false);
        JPanel north = new JPanel(new BorderLayout());
        north.add(settings, BorderLayout.CENTER);
        north.add(startButton, BorderLayout.SOUTH);
        host.setLayout(new BorderLayout());
        host.add(north, BorderLayout.NORTH);
        JScrollPane results = new JScrollPane(resultsArea);
        results.setBorder(new TitledBorder("Results"));
        host.add(results, BorderLayout.CENTER);
    }

    private static void addSetting(JPanel settings, String label, java.awt.Component component)
    {
        settings.add(new JLabel(label));
        settings.add(component);
    }

    /**
     * The settings as entered.
     */
    private BenchmarkGUIConfiguration getConfiguration()
    {
        // Integer.valueOf throws NumberFormatException on empty or non-numeric text, for example
        // "1,000"; start catches it and no run begins. Negative numbers pass through unchanged.
        BenchmarkGUIConfiguration config = new BenchmarkGUIConfiguration();
        config.setObjectType((String) objectTypeBox.getSelectedItem());
        config.setOperationName((String) operationBox.getSelectedItem());
        config.setThreadsNumber(Integer.valueOf(threadsField.getText().trim()));
        config.setIterationsNumber(Integer.valueOf(iterationsField.getText().trim()));
        config.setEntrySize(Integer.valueOf(entrySizeField.getText().trim()));
        config.setSamplingRate(Integer.valueOf(samplingField.getText().trim()));
        config.setBatchesNumber(Integer.valueOf(batchesField.getText().trim()));
        config.setReadTakeTimeout(Integer.valueOf(timeoutField.getText().trim()));
        config.setForeverLease(foreverLeaseBox.isSelected());
        config.setLeaseTime(Integer.valueOf(leaseField.getText().trim()));
        config.setCleanSpace(cleanSpaceBox.isSelected());
        config.setRepeatOperationsNumber(Integer.valueOf(repeatsField.getText().trim()));
        config.setTransactionType((String) transactionBox.getSelectedItem());
        config.setCommitFrequency(Integer.valueOf(commitFrequencyField.getText().trim()));
        config.setSaveResultsToFile(saveBox.isSelected());
        config.setFileName(fileField.getText().trim());
        return config;
    }

    /**
     * Runs the benchmark with the settings on a thread of its own; Start is off meanwhile.
     */
    private void start()
    {
        final BenchmarkGUIConfiguration config;
        try
        {
            config = getConfiguration();
        } catch (NumberFormatException e)
        {
            SpaceBrowser.showException("Benchmark settings: a number is expected", e);
            return;
        }
        // Start stays off until the finally block below turns it back on, so this panel runs one
        // benchmark at a time.
        startButton.setEnabled(false);
        resultsArea.setText("");
        new Thread("Benchmark " + space.getName())
        {
            public void run()
            {
                try
                {
                    GigaBenchmark.this.run(config);
                } catch (Exception e)
                {
                    // A failure ends the whole run; results gathered so far have been shown but
                    // are not saved, because the file is written only after all repeats finish.
                    report("Failed: " + e);
                } finally
                {
                    // The button is turned back on through invokeLater because this code runs on
                    // the benchmark thread, not the event thread.
                    SwingUtilities.invokeLater(() -> startButton.setEnabled(true));
                }
            }
        }.start();
    }

    private void report(final String line)
    {
        // Called from benchmark and worker threads, so the append is handed to the event thread,
        // where Swing components must be changed.
        SwingUtilities.invokeLater(() -> resultsArea.append(line + "\n"));
    }

    /**
     * The runs: for each repeat (after cleaning the space, if asked) and each batch, the
     * operation's phases, e.g. Write then Take for WriteAndTake.
     */
    private void run(BenchmarkGUIConfiguration config) throws Exception
    {
        StringBuilder results = new StringBuilder();
        // Each occurrence of the Put, Get and Remove names becomes Write, Read and Take, so the
        // phase matching below handles map operations exactly like their space counterparts.
        String operation = config.getOperationName().replace(BenchmarkGUIConfiguration.VALUE_PUT, "Write")
                .replace(BenchmarkGUIConfiguration.VALUE_GET, "Read").replace(BenchmarkGUIConfiguration.VALUE_REMOVE, "Take");
        // The same lease is used for written entries, for local transactions and for the notify
        // registration.
        long lease = config.isForeverLease() ? Lease.FOREVER : config.getLeaseTime().longValue();
        for (int repeat = 1; repeat <= config.getRepeatOperationsNumber().intValue(); repeat++)
        {
            // Clears the entries matching a template of the benchmark entry class with no values
            // given, before every repeat rather than once.
            if (config.isCleanSpace())
                space.clear(new ExternalEntry(BenchmarkEntry.class.getName(), null, null), null);
            for (int batch = 0; batch < config.getBatchesNumber().intValue(); batch++)
            {
                AtomicInteger notified = null;
                // A fresh counter and registration per batch, made before the Write phase so this
                // batch's writes raise events.
                if (operation.endsWith("Notify"))
                    notified = registerListener(lease);
                for (String phase : new String[] {"Write", "Read", "Take"})
                {
                    // A phase runs when the operation starts or ends with its name, and always in
                    // the order Write, Read, Take; e.g. a name starting with Write and ending with
                    // Take runs Write and then Take on the entries it has just written, while one
                    // starting and ending with Read only reads entries left by earlier runs.
                    if (operation.startsWith(phase) || operation.endsWith(phase))
                        results.append(line("Repeat " + repeat + ", batch " + (batch + 1) + ": "
                                + runPhase(phase, config, batch, lease)));
                }
                // The wait happens after all phases of the batch, so events can arrive while the
                // phases still run.
                if (notified != null)
                    results.append(line("Repeat " + repeat + ", batch " + (batch + 1) + ": "
                            + awaitNotifications(notified, config) + " notifications received"));
            }
        }
        if (config.isSaveResultsToFile())
        {
            // The second argument opens the file for appending, so results of earlier runs stay in
            // it.
            try (FileWriter writer = new FileWriter(config.getFileName(), true))
            {
                writer.write(results.toString());
            }
            report("Results saved to " + config.getFileName());
        }
    }

    /**
     * Shows the line at once and returns it with a newline for the text saved to file.
     */
    private String line(String text)
    {
        report(text);
        return text + "\n";
    }

    /**
     * Runs one phase in the configured threads; each thread works on its own entries, under a
     * local transaction committed every commit-frequency operations when asked.
     */
    private String runPhase(final String phase, final BenchmarkGUIConfiguration config, final int batch,
                            final long lease) throws InterruptedException
    {
        final int threads = config.getThreadsNumber().intValue();
        final int iterations = config.getIterationsNumber().intValue();
        final AtomicInteger done = new AtomicInteger();
        final AtomicInteger missed = new AtomicInteger();
        // The start time is taken before the workers start, so the phase time includes starting
        // and joining them.
        final long start = System.currentTimeMillis();
        Thread[] workers = new Thread[threads];
        for (int t = 0; t < threads; t++)
        {
            // Each thread gets its own block of indexes; e.g. with 2 threads and 1000 iterations,
            // thread 1 in batch 1 starts at (1 * 2 + 1) * 1000 = 3000 and covers 3000 to 3999.
            // Read and Take phases of a batch reuse the ranges its Write phase used, and every
            // repeat reuses the same ranges.
            final int first = (batch * threads + t) * iterations;
            workers[t] = new Thread(phase + " " + t)
            {
                public void run()
                {
                    try
                    {
                        runThread(phase, config, first, lease, done, missed, start);
                    } catch (Exception e)
                    {
                        // A failing worker stops early; its unfinished operations are not counted
                        // in done, and the phase still reports once the other workers end.
                        report(getName() + " failed: " + e);
                    }
                }
            };
            workers[t].start();
        }
        // Waits for every worker, so the counters are final when the result line is built.
        for (Thread worker : workers)
            worker.join();
        // At least 1 ms keeps the rate division from dividing by zero; e.g. 2000 operations in 500
        // ms give 2000 * 1000 / 500 = 4000 operations/sec, computed in long.
        long time = Math.max(1, System.currentTimeMillis() - start);
        return phase + " " + done.get() + " operations, " + missed.get() + " missed, " + time + " ms, "
                + (done.get() * 1000L / time) + " operations/sec";
    }

    private void runThread(String phase, BenchmarkGUIConfiguration config, int first, long lease,
                           AtomicInteger done, AtomicInteger missed, long start) throws Exception
    {
        // Only the local transaction type uses transactions; otherwise txn stays null and every
        // operation runs without one.
        boolean local = BenchmarkGUIConfiguration.VALUE_LOCAL_TRANSACTION.equals(config.getTransactionType());
        int commitFrequency = config.getCommitFrequency().intValue();
        int sampling = config.getSamplingRate().intValue();
        long timeout = config.getReadTakeTimeout().longValue();
        Transaction txn = null;
        int inTxn = 0;
        for (int i = first; i < first + config.getIterationsNumber().intValue(); i++)
        {
            // A transaction is created lazily at the first operation after each commit, with the
            // benchmark lease as its lease.
            if (local && txn == null)
                txn = TransactionFactory.create(LocalTransactionManager.getInstance(space), lease).transaction;
            // The template leaves the payload null, which matches any value, so reads and takes
            // look entries up by index alone.
            BenchmarkEntry template = new BenchmarkEntry(Integer.valueOf(i), null);
            if (phase.equals("Write"))
                space.write(new BenchmarkEntry(Integer.valueOf(i), new byte[config.getEntrySize().intValue()]), txn, lease);
            else if ((phase.equals("Read") ? space.read(template, txn, timeout) : space.take(template, txn, timeout)) == null)
                missed.incrementAndGet();
            // Commits after commitFrequency operations; e.g. a frequency of 10 over 25 iterations
            // commits after 10 and 20, and the last 5 are committed after the loop. A frequency of
            // zero or less commits after every operation.
            if (txn != null && ++inTxn >= commitFrequency)
            {
                txn.commit();
                txn = null;
                inTxn = 0;
            }
            // done is shared by all threads, so each sample shows the phase's total across
            // threads, and each multiple of the sampling rate is reported by exactly one thread;
            // zero or less turns sampling off.
            int count = done.incrementAndGet();
            if (sampling > 0 && count % sampling == 0)
                report("  " + phase + " sample: " + count + " operations, "
                        + (count * 1000L / Math.max(1, System.currentTimeMillis() - start)) + " operations/sec");
        }
        // Commits the operations left since the last commit.
        if (txn != null)
            txn.commit();
    }

    /**
     * Registers a template for every benchmark entry; the returned count grows with each event.
     */
    private AtomicInteger registerListener(long lease) throws Exception
    {
        final AtomicInteger notified = new AtomicInteger();
        RemoteEventListener listener = new NotifyListener(notified);
        // The empty template matches every benchmark entry; the listener is exported through the
        // space's stub handler so the space can call it back, and no transaction or handback is
        // given.
        space.notify(new BenchmarkEntry(), null,
                (RemoteEventListener) space.getStubHandler().exportObject(listener), lease, null);
        return notified;
    }

    /**
     * Waits up to the read/take timeout for an event per entry written, then gives the count.
     */
    private int awaitNotifications(AtomicInteger notified, BenchmarkGUIConfiguration config) throws InterruptedException
    {
        // One event is expected per entry written in the batch: threads times iterations.
        int expected = config.getThreadsNumber().intValue() * config.getIterationsNumber().intValue();
        long end = System.currentTimeMillis() + config.getReadTakeTimeout().longValue();
        // Polls every 10 ms and stops early once the expected count is reached; the deadline
        // counts from the end of the phases.
        while (notified.get() < expected && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return notified.get();
    }

    /**
     * Counts the events the space sends.
     */
    public static class NotifyListener implements RemoteEventListener
    {
        /**
         * Shared with registerListener's caller; events may arrive on several threads, hence an
         * atomic counter.
         */
        private final AtomicInteger notified;

        NotifyListener(AtomicInteger notified)
        {
            this.notified = notified;
        }

        public void notify(RemoteEvent event) throws RemoteException
        {
            notified.incrementAndGet();
        }
    }

    /**
     * The entries the benchmark writes: an index, as the key, and a payload of the entry size.
     */
    public static class BenchmarkEntry implements Entry
    {
        /**
         * Fields are public and of object types, with a public no-argument constructor, as space
         * entries need; a null field acts as a wildcard in templates.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The key: reads and takes match on it, and each thread and batch uses its own range of
         * it.
         */
        public Integer index;

        /**
         * Filled with entry-size zero bytes on write and left null in templates.
         */
        public byte[] payload;

        public BenchmarkEntry()
        {
        }

        public BenchmarkEntry(Integer index, byte[] payload)
        {
            this.index = index;
            this.payload = payload;
        }
    }
}
