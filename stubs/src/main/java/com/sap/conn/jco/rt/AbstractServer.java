/*
 * Stand-in (not the real connector): what CPIC and WebSocket servers share. A started server
 * registers at the in-process Gateway and runs jco.server.connection_count worker threads
 * (default 1); each call a client destination sends to it is handed to one of the workers and the
 * caller waits for its end. Configuration keys read here:
 *   jco.server.repository_destination  destination of the server's repository (default for all callers)
 *   jco.server.connection_count        number of workers
 */
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.monitor.JCoServerMonitor;
import com.sap.conn.jco.server.JCoServerCallHandlerFactory;
import com.sap.conn.jco.server.JCoServerContextInfo;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerState;

public abstract class AbstractServer implements ServerInternal, JCoServerMonitor, RemotePartner
{
	static final String NAME = "jco.server.name";
	public static final String REPOSITORY_DESTINATION = "jco.server.repository_destination";
	public static final String CONNECTION_COUNT = "jco.server.connection_count";

	/** A call from a client destination, waiting for a worker. */
	static final class Call
	{
		final JCoFunction function;
		final String tid, queueName;
		final JCoAttributes callerAttributes;
		private Throwable failure;
		private boolean done;

		Call(JCoFunction function, String tid, String queueName, JCoAttributes callerAttributes)
		{
			this.function = function;
			this.tid = tid;
			this.queueName = queueName;
			this.callerAttributes = callerAttributes;
		}

		synchronized void finish(Throwable t)
		{
			failure = t;
			done = true;
			notifyAll();
		}

		synchronized Throwable await() throws InterruptedException
		{
			while (!done)
				wait();
			return failure;
		}
	}

	protected JCoRepositoryMapBox jcoRepositoryBox;
	private final String name;
	private volatile JCoServerState state = JCoServerState.STOPPED;
	private int connectionCount;
	private JCoServerCallHandlerFactory callHandlerFactory;
	private final List<JCoServerErrorListener> errorListeners = new CopyOnWriteArrayList<JCoServerErrorListener>();
	private final List<JCoServerExceptionListener> exceptionListeners = new CopyOnWriteArrayList<JCoServerExceptionListener>();
	private final Set<String> executedTids = Collections.synchronizedSet(new HashSet<String>());
	private final ConcurrentHashMap<String, Object> queueLocks = new ConcurrentHashMap<String, Object>();
	final BlockingQueue<Call> calls = new LinkedBlockingQueue<Call>();
	private final List<AbstractServerWorker> workers = new ArrayList<AbstractServerWorker>();
	private final List<Thread> threads = new ArrayList<Thread>();

	AbstractServer(Properties properties, IServerManager manager) throws JCoException
	{
		name = properties.getProperty(NAME);
		try
		{
			connectionCount = Integer.parseInt(properties.getProperty(CONNECTION_COUNT, "1").trim());
		}
		catch (NumberFormatException ex)
		{
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"Server " + name + ": " + CONNECTION_COUNT + " is no number: " + properties.getProperty(CONNECTION_COUNT));
		}
		String repository = properties.getProperty(REPOSITORY_DESTINATION);
		Map<String, JCoDestination> map = null;
		if (repository != null)
		{
			map = new HashMap<String, JCoDestination>();
			map.put(null, JCoDestinationManager.getDestination(repository));
		}
		jcoRepositoryBox = new JCoRepositoryMapBox(map);
	}

	/** The key under which the gateway knows this server. */
	abstract String getGatewayKey();

	/** The attributes that a client destination sees of this server. */
	abstract JCoAttributes getOwnAttributes();

	protected abstract AbstractServerWorker createServerWorkerInstance();

	public String getName()
	{
		return name;
	}

	public JCoServerState getState()
	{
		return state;
	}

	public synchronized int getConnectionCount()
	{
		return connectionCount;
	}

	public synchronized void setConnectionCount(int count)
	{
		connectionCount = count;
	}

	public synchronized JCoServerCallHandlerFactory getCallHandlerFactory()
	{
		return callHandlerFactory;
	}

	public synchronized void setCallHandlerFactory(JCoServerCallHandlerFactory factory)
	{
		callHandlerFactory = factory;
	}

	public void addServerErrorListener(JCoServerErrorListener listener)
	{
		errorListeners.add(listener);
	}

	public void addServerExceptionListener(JCoServerExceptionListener listener)
	{
		exceptionListeners.add(listener);
	}

	/** Takes over the other server's handler factory, listeners and connection count, and stops it. */
	public void updateOnChange(ServerInternal other) throws JCoException
	{
		AbstractServer old = (AbstractServer)other;
		setCallHandlerFactory(old.getCallHandlerFactory());
		setConnectionCount(old.getConnectionCount());
		errorListeners.addAll(old.errorListeners);
		exceptionListeners.addAll(old.exceptionListeners);
		old.stop();
	}

	public JCoRepository getRepository(JCoServerContextInfo serverCtx) throws JCoException
	{
		Map<String, JCoDestination> map = jcoRepositoryBox.getDestinationMap();
		if (map == null || map.get(null) == null)
			throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_CONFIGURATION",
				"Server " + name + " has no " + REPOSITORY_DESTINATION);
		return map.get(null).getRepository();
	}

	/** Starts the workers (made now, so they see the current handler factories) and registers at the gateway. */
	public synchronized void start()
	{
		if (state == JCoServerState.STARTED)
			return;
		for (int i = 0; i < connectionCount; i++)
		{
			final AbstractServerWorker worker = createServerWorkerInstance();
			Thread thread = new Thread(worker::serve, name + "-worker-" + i);
			thread.setDaemon(true);
			workers.add(worker);
			threads.add(thread);
			thread.start();
		}
		state = JCoServerState.STARTED;
		Gateway.register(getGatewayKey(), this);
	}

	/** Unregisters from the gateway, ends the worker threads and fails calls still waiting. */
	public void stop()
	{
		List<Thread> ending;
		synchronized (this)
		{
			if (state != JCoServerState.STARTED)
				return;
			state = JCoServerState.STOPPING;
			Gateway.unregister(getGatewayKey(), this);
			ending = new ArrayList<Thread>(threads);
			threads.clear();
			workers.clear();
		}
		for (Thread thread : ending)
			thread.interrupt();
		for (Thread thread : ending)
			try
			{
				if (thread != Thread.currentThread())
					thread.join();
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
			}
		for (Call call; (call = calls.poll()) != null;)
			call.finish(new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Server " + name + " was stopped"));
		state = JCoServerState.STOPPED;
	}

	synchronized void getMonitoredData(List<MonitoredConnectionData> data)
	{
		for (AbstractServerWorker worker : workers)
			data.add(new MonitoredConnectionData(name, worker.getConnectionHandle()));
	}

	void fireErrorOccurred(JCoServerContextInfo serverCtx, Error error)
	{
		for (JCoServerErrorListener listener : errorListeners)
			listener.serverErrorOccurred(this, serverCtx, error);
	}

	void fireExceptionOccurred(JCoServerContextInfo serverCtx, Exception exception)
	{
		for (JCoServerExceptionListener listener : exceptionListeners)
			listener.serverExceptionOccurred(this, serverCtx, exception);
	}

	public JCoAttributes getAttributes(Properties callerDestination)
	{
		return getOwnAttributes();
	}

	/**
	 * Runs the caller's function in one of the workers and waits for it. A TID runs once per
	 * server (again only after a failure); calls of one queue run one after the other.
	 */
	public void execute(JCoFunction function, String tid, String queueName, Properties callerDestination) throws JCoException
	{
		// Executed TIDs are remembered only in memory here, per server object, and dropped again
		// when a call fails; the public JCo server API instead leaves this tRFC bookkeeping to a
		// TID handler that the application registers.
		if (tid != null && !executedTids.add(tid))
			return;
		Throwable failure;
		Object queueLock = queueName == null ? new Object() : queueLocks.computeIfAbsent(queueName, q -> new Object());
		synchronized (queueLock)
		{
			Call call = new Call(function, tid, queueName, Gateway.callerAttributes(callerDestination));
			calls.add(call);
			if (state != JCoServerState.STARTED && calls.remove(call))
				call.finish(new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Server " + name + " was stopped"));
			try
			{
				failure = call.await();
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
				failure = new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Interrupted while waiting for server " + name);
			}
		}
		if (failure == null)
			return;
		if (tid != null)
			executedTids.remove(tid);
		if (failure instanceof JCoException)
			throw (JCoException)failure;
		JCoException ex = new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "JCO_ERROR_SYSTEM_FAILURE",
			"Server " + name + " failed: " + failure);
		ex.initCause(failure);
		throw ex;
	}

}
