/*
 * Buffers log records in a local table through the delegate ILogSdk and uploads them in batches.
 * log inserts each record under a key from rowKeyCounter. Once SEND_INTERVAL has passed since
 * FIRST_UNSEND_TIME, the caller that wins the lock reads the rows up to its own key, posts them
 * with RestClient, and deletes them only if the post succeeds. Failures fall back to
 * delByThreshold, which empties the table once it holds maxNum rows. The constructor creates the
 * table, tries to flush leftover rows, and seeds the key counter from the largest stored key.
 */
package com.obbetia.webSDK.log;

import com.obbetia.webSDK.log.http.RestClient;
import com.obbetia.webSDK.webservice.RestCallResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/****
ILogSdk代理：日志先写入本地表，再定时批量上报
**/
public class ILogSdkProxy implements ILogSdk {
  private ILogSdk delegate;

  public ILogSdkProxy(ILogSdk delegate) {
    this.delegate = delegate;
    // 1000 * 60 * 10 = 600000 ms: a batch is attempted on the first log call more than that long
    // after construction or the last successful upload.
    this.SEND_INTERVAL = 1000 * 60 * 10L;
    this.lock = new ReentrantLock();
    delegate.createTable(TABLE_NAME,
        "current NUMERIC PRIMARY KEY, logname TEXT, content TEXT");
    this.FIRST_UNSEND_TIME = System.currentTimeMillis();
    this.rowKeyCounter = new AtomicLong(0);

    this.maxNum = 200;
    try {
      List<HashMap<String, Object>> data = get(null);

      boolean succ = this.send(data);

      if (succ) {
        del(null);
      }
    } catch (Exception e) {
      delByThreshold();
    }
    // Keys continue after the largest stored key, so a max of 57 makes the next key 58, and an
    // empty table gives 0 and a first key of 1. This runs after the flush, so it counts any rows
    // the failed flush left behind.
    this.rowKeyCounter.set(maxId());
  }

  private static String TABLE_NAME = "http_log";
  private Lock lock;
  private Long FIRST_UNSEND_TIME;
  private Long SEND_INTERVAL;
  private AtomicLong rowKeyCounter;
  private Integer maxNum;
  private static char SEP = 5;
  /*****
   * 写入db，并每隔SEND_INTERVAL时间发送数据
   */
  @Override
  public void log(String logName, String content) {
    try {
      long start = System.currentTimeMillis();
      long PK;
      // A key is taken and its row written in one step under this object's monitor, which the
      // batch read takes too, so a read up to a key finds every row with a lower key written.
      synchronized (this) {
        PK = getPK();
        // 写入db
        insert(TABLE_NAME, new Object[] { PK, logName, content });
      }

      // 如果时间差大于阙值， 则开始读db并发送
      if (start - this.FIRST_UNSEND_TIME > this.SEND_INTERVAL) {
        // With tryLock, one thread uploads while the others return at once instead of waiting;
        // their rows stay in the table for a later batch.
        if (lock.tryLock()) {
          try {
            List<HashMap<String, Object>> data;
            synchronized (this) {
              data = get(PK);
            }
            
            boolean succ = this.send(data);

            if (succ) {
              // 删除db数据
              del(PK);
              // The timer restarts only after success; after a failure, every later call past the
              // interval tries again.
              this.FIRST_UNSEND_TIME = start;
            }
          } catch (Exception e) {
           delByThreshold();
          } finally {
            lock.unlock();
          }
        }
      }

    } catch (Exception e) {
    	delByThreshold();
    }
  }

  private void delByThreshold() {
	  // 检查db数据是否已经到达阈值，如有，删除数据
	  int count = count();
	  // With maxNum 200, a table holding 200 or more rows is cleared entirely, and its unsent logs
	  // are dropped.
	  if (count >= maxNum) {
		  del(null);
	  }
  }

  private int maxId() {
    List<HashMap<String, Object>> result = query("select max(current) as count from "
        + TABLE_NAME);
    int count = 0;
    if (result.size() > 0 && result.get(0).get("count") != null) {
      count = Integer.parseInt(result.get(0).get("count").toString());
      
    }
    return count;
  }

  private int count() {
    List<HashMap<String, Object>> result = query("select count(*) as count from "
        + TABLE_NAME);
    int count = 0;
    if (result.size() > 0 && result.get(0).get("count") != null) {
      count = Integer.parseInt(result.get(0).get("count").toString());
    }
    return count;
  }

  private List<HashMap<String, Object>> get(Long PK) {
    String sql = "select * from " + TABLE_NAME;
    if (PK != null) {
      sql += " where current <=" + PK;
    }
    return query(sql);
  }

  private void del(Long PK) {
    String sql = "delete from " + TABLE_NAME;
    if (PK != null) {
      sql += " where current <=" + PK;
    }
    delete(sql);
  }

  private boolean send(List<HashMap<String, Object>> data) {
    RestClient restClient = new RestClient();
    List<List<Object>> params = new ArrayList<List<Object>>();

    // 将数据转化为服务器格式数据
    for (HashMap<String, Object> row : data) {
      try {
        List<Object> logItem = new ArrayList<Object>();
        logItem.add((String) row.get("logname"));
        // Content is split on SEP into separate fields after the log name. String.split drops
        // trailing empty strings, so the separator that ends each encoded record adds no empty
        // field. A row with a missing or non-string value throws and is skipped.
        String[] content = ((String) row.get("content")).split(String.valueOf(SEP));
        for (String item : content) {
          logItem.add(item);
        }
        params.add(logItem);
      } catch (Exception e) {
        continue;
      }
    }

    // 上传日志到服务器
    try {
      RestCallResult result = restClient.callFunc(params);
      // An error code of 200 or 0 counts as success. Any other code, or an exception, runs
      // delByThreshold and returns false, which leaves the rows in place for a later retry.
      if ((result.getErrorCode() != 200) && (result.getErrorCode() != 0)) {
    	  delByThreshold();
    	  return false;
      }else {
    	  return true;
      }
      	      
    } catch (Exception e) {
    	delByThreshold();
    	return false;
    }    
  }

  private long getPK() {
    return this.rowKeyCounter.incrementAndGet();
  }

  @Override
  public void createSqlite(String file) {
    delegate.createSqlite(file);

  }

  @Override
  public void createTable(String tableName, String columnDescription) {
    delegate.createTable(tableName, columnDescription);
  }

  @Override
  public void insert(String tableName, Object[] row) {
    delegate.insert(tableName, row);
  }

  @Override
  public void exec(String sql) {
    delegate.exec(sql);
  }

  @Override
  public List<HashMap<String, Object>> query(String sql) {
    return delegate.query(sql);
  }

  @Override
  public void delete(String sql) {
    delegate.delete(sql);
  }

}
