/*
 * Provides a process-wide singleton that runs work on a cached pool of daemon threads and
 * schedules delayed or repeating jobs on one daemon Timer. Each scheduled task is wrapped, so the
 * Timer thread only hands each run to the pool and a slow task does not hold up the others. Only
 * periodic tasks are recorded, so cancel reaches only those.
 */
package unnamed;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerExecutor {
    private static TimerExecutor instance=null;
    private ExecutorService      executor;
    private Timer                timer;
    /**
     * Maps each caller's periodic task to its wrapper. Scheduling the same task twice overwrites
     * the first entry, which leaves the earlier wrapper running and out of cancel's reach.
     */
    private Map<TimerTask, TimerTaskWrapper> scheduledTasks=new ConcurrentHashMap<TimerTask, TimerTaskWrapper>();

    public static TimerExecutor getInstance(){
        synchronized (TimerExecutor.class){
            if(instance==null){
                instance=new TimerExecutor();
            }
        }
        return instance;
    }
    /**
     * Clears only the static reference, so the next getInstance builds a new timer and pool while
     * this instance keeps running until shutdown.
     */
    public void release(){
        this.instance=null;
    }
    private TimerExecutor() {
        timer = new Timer("timer-spark",true);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            final AtomicInteger threadCount = new AtomicInteger(1);
            @Override public Thread newThread(Runnable r) {
                // Threads are named pool-spark1, pool-spark2 and so on, and a stack size of 0 lets
                // the VM choose.
                Thread thread = new Thread(Thread.currentThread().getThreadGroup(), r,
                        "pool-spark"+threadCount.getAndIncrement(), 0);
                thread.setDaemon(true);
                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }
                return thread;
            }
        });
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Future<?> submit(Runnable r) {
        return this.executor.submit(r);
    }

    public void schedule(TimerTask timerTask, long delay) {
        this.timer.schedule(new TimerTaskWrapper(timerTask), delay);
    }

    public void schedule(TimerTask timerTask, Date date) {
        this.timer.schedule(new TimerTaskWrapper(timerTask), date);
    }

    public void schedulePeriodic(TimerTask task, long delay, long period) {
        TimerTaskWrapper timerTask=new TimerTaskWrapper(task);
        scheduledTasks.put(task, timerTask);
        this.timer.schedule(timerTask, delay, period);
    }

    public void cancel(TimerTask task){
        TimerTask timerTask=this.scheduledTasks.remove(task);
        if(timerTask!=null){
            // Cancelling the wrapper stops future runs, but a run already handed to the pool still
            // completes.
            timerTask.cancel();
        }
    }

    public void shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running pool threads; after this the instance must not be
            // used.
            executor.shutdownNow();
            executor = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    class TimerTaskWrapper extends TimerTask {
        private TimerTask wrappedTask;
        public TimerTaskWrapper(TimerTask task) {
            this.wrappedTask = task;
        }
        @Override
        public void run() {
            executor.submit(wrappedTask);
        }
    }
}
