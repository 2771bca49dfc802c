/*
 * Logs JVM memory figures and can write heap dumps, all from a background thread that the
 * constructor starts. The thread wakes about once a second and calls reportMemory and dumpHeap
 * once their intervals have passed. Both timestamps start at 0, so the first pass does both. Heap
 * dumps launch the jmap tool at jmapPath against this process's id, writing into a heapdump
 * subdirectory, and are skipped when no tool path was given. stop ends the thread after its
 * current pass.
 */
package pl.com.galnolix.pcksef.server;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import unnamed.AppLogger;

public class MemoryReporter {
	private String jmapPath = "";
	private String dumpDirectory = "";
	/**
	 * Stays 0 when the runtime name cannot be parsed.
	 */
	private int processId = 0;
	private long reportIntervalMillis = 0;
	private long dumpIntervalMillis = 0;
	private long lastReportTime = 0L;
	private long lastDumpTime = 0L;
	private AppLogger logger;

	private MemoryMonitorTask monitorTask = null;
	
	
	public MemoryReporter(int reportIntervalSeconds, int dumpIntervalSeconds, AppLogger logger, String jmapName, String serverDirectory) {
		// Multiplying by 1000L keeps the arithmetic in long. For example, 3600 seconds becomes
		// 3600000 ms.
		this.reportIntervalMillis = reportIntervalSeconds * 1000L;
		this.dumpIntervalMillis = dumpIntervalSeconds * 1000L;
		this.logger = logger;
		this.jmapPath = jmapName;
		if (this.jmapPath != null && this.jmapPath.length() > 0) {
			prepareDumpDirectory(serverDirectory);
		}
		
		this.readProcessId();
		
		monitorTask = new MemoryMonitorTask();
		
		final Thread reporterThread = new Thread(monitorTask, "MemoryReporter");
		reporterThread.start();
	}
	
	
	public void stop() {
		monitorTask.requestStop();
	}
	
	
	private class MemoryMonitorTask implements Runnable {

		private boolean stopRequested = false;

		/**
		 * Synchronized so the worker thread sees the flag. Because the loop checks it once per
		 * pass, stopping can take up to about a second.
		 */
		synchronized void requestStop() {
			stopRequested = true;
		}
		private synchronized boolean isStopRequested() { return stopRequested; }

		@Override
		public void run() {
			while (!isStopRequested()) {
				long now = System.currentTimeMillis();
				// The check is strict, so with a 60-second interval a report runs only once more
				// than 60000 ms have passed.
				if(now > lastReportTime + reportIntervalMillis) {
					reportMemory();
				}
				if (now > lastDumpTime + dumpIntervalMillis) {
					dumpHeap();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the loop just as stop does.
					break;
				}
			}
		}
	}
	
	private synchronized void reportMemory() {
		Runtime runtime = Runtime.getRuntime();
		String msg = "Memory report, max: " + runtime.maxMemory()
				+ ", total: " + runtime.totalMemory()
				+ ", free: " + runtime.freeMemory()
				+ ", used: " + (runtime.totalMemory() - runtime.freeMemory());
		logger.log(Level.INFO, msg);
		this.lastReportTime = System.currentTimeMillis(); 
	}
	
	
	private void readProcessId() {
		String pid = ManagementFactory.getRuntimeMXBean().getName();
		// On HotSpot JVMs the name usually has the form "pid@hostname". With no "@", or a prefix
		// that is not a number, processId stays 0.
		String[] splits = pid.split("[@]");
		if(splits.length > 1) {
			try {
				processId = Integer.parseInt(splits[0]);
			} catch (Throwable e) {
			}
		}
		String msg = "Memory reporter: PID=" + processId + ", RuntimeMXBean()=" +pid;
		logger.log(Level.INFO, msg);
	}
	
	
	private void dumpHeap() {
		// The timestamp is updated before the early return, so a disabled dump is checked again
		// only after another full interval.
		this.lastDumpTime = System.currentTimeMillis();
		if (this.jmapPath == null || this.jmapPath.isEmpty() || this.dumpDirectory.isEmpty())
			return;
		
		try {

			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
			LocalDateTime now = LocalDateTime.now();
			// The file name is a yyyyMMdd_HHmmss stamp followed by "_heapdump.jmap".
			String dumpFileFullPath = dumpDirectory.concat(now.format(formatter)).concat("_heapdump.jmap");
			String parameters = "-dump:format=b,file=" + dumpFileFullPath;
			String vmId = Integer.toString(processId);

			ProcessBuilder pb = new ProcessBuilder(this.jmapPath, parameters, vmId);
			// The process is started but not waited for, so the log line below means only that the
			// launch succeeded.
			pb.start();

			String msg = "Memory reporter: Heap dump created to file=" + dumpFileFullPath;
			logger.log(Level.INFO, msg);
			
		} catch (Throwable t) {
			logger.log(Level.INFO, "Error Heap dump", t);
		}
	}


	private void prepareDumpDirectory(String serverDirectory) {
		// serverDirectory is concatenated without a separator, so it must already end with one.
		File dumpDir = new File(serverDirectory + "heapdump");
		if(!dumpDir.exists()) {
			if (dumpDir.mkdirs()) {
				logger.log(Level.INFO, "Memory reporter: heapdump directory created");
			}
		} else {
			logger.log(Level.INFO, "Memory reporter: heapdump directory already exists");
		}

		// Set even when mkdirs failed, in which case the dump itself will be the step that fails.
		this.dumpDirectory = serverDirectory + "heapdump" + File.separator;
	}
}
