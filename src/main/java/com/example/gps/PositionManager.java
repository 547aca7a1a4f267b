/*
 * Polls Locator on a Handler loop and keeps a bounded queue of recent positions, reporting the one
 * with the smallest distance after each accepted fix. start stores the refresh callback and
 * schedules run, which calls execute and reposts itself every delayMillis while isRunning is true.
 * execute turns the latest GpsData into a Position, filters it, drops the oldest entry when the
 * queue is full and notifies the callback with getNearest.
 */
package com.example.gps;

import android.content.Context;
import android.os.Handler;

import com.example.intf.ICalDistance;
import com.example.intf.IRefreshPosition;

import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.Queue;

public  class PositionManager implements  Runnable {
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the manager.
     */
    private final Handler handler = new Handler();
    private Queue<Position> queue;
    private long delayMillis;
    private boolean isRunning;
    private Context context;
    private int maxSize;
    private IRefreshPosition modifier;
    private ICalDistance calculator;

    public int getMaxSize() {
        return maxSize;
    }

    public PositionManager(Context context, int maxSize, ICalDistance calculator) {
        this.context = context;
        this.maxSize = maxSize;
        this.calculator = calculator;
        queue = new ArrayDeque<Position>();
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public Queue<Position> getQueue() {
        return queue;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void start(long delayMillis,  IRefreshPosition modifier) {
        this.modifier = modifier;
        this.setRunning(true);
        this.setDelayMillis(delayMillis);
        // The first run fires after 50 ms; later runs use delayMillis.
        handler.postDelayed(this, 50);
    }

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }
    public boolean isFull(){
        return queue.size() >= maxSize;
    }

    public void destroy(){
        // Clearing the flag and removing the pending post stops the loop at once;
        // setRunning(false) alone lets one more scheduled run execute before the loop stops.
        isRunning=false;
        handler.removeCallbacks(this);
        queue.clear();
    }
    public Position getNearest(){
        Position r=null;
       for(Position p:queue){
           if(r==null) r=p;
           else
           {
               // The strict comparison keeps the earliest queued position on ties; an empty queue
               // gives null.
               if (r.getDistance()>p.getDistance())
               {
                   r=p;
               }
           }
       }

        return r;
    }
    @Override
    public void run() {
        execute();
        if (isRunning) {
            handler.postDelayed(this, getDelayMillis());
        } else {
            handler.removeCallbacks(this);
        }
    }

    private Position create(GpsData g){
        Position p=new Position() ;
        p.setLatitude(g.getLatitude());
        p.setLongitude(g.getLongitude());
        p.setAddress(g.getAddress());
        p.setTime(g.getTime());
        p.setProvider(g.getProvider());
        return p;
    }
    private void execute() {
        GpsData gpsData=Locator.instance(context).getData();
        try {
            if(!gpsData.hasGPSData())return;
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Position p=create(gpsData) ;
        if(calculator!=null){
              // With a calculator, positions with an absolute latitude or longitude under 10 are
              // skipped, and so are those for which setDistance returns false.
              if(Math.abs(p.getLatitude())<10 || Math.abs(p.getLongitude()) <10)return;
            if(!calculator.setDistance(p))return;
        }
        // With maxSize 3 and three queued positions, the next accepted one evicts the oldest, so
        // three remain.
        if(isFull())queue.poll();
        queue.add(p);
        if (modifier!=null)
        {  Position min=getNearest();
            modifier.Refresh(min);
        }
    }
}
