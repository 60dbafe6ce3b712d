/*
 * Stand-in (not the real connector): a server connection. Its thread takes the calls that
 * the gateway hands to the server, gets the server's function for each through callDispatcher,
 * copies the caller's values in, runs the dispatcher's handleRequest and copies the results back.
 */
package com.sap.conn.jco.rt;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.server.JCoServerCallHandlerFactory;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerRequestHandlerFactory;
import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;

public abstract class AbstractServerWorker
{
	private static final AtomicLong handles = new AtomicLong();

	/** Gives the function of an incoming call and handles it. */
	public abstract static class CallDispatcher
	{
		protected final AbstractServerWorker worker;

		protected CallDispatcher(AbstractServerWorker worker)
		{
			this.worker = worker;
		}

		public abstract JCoFunction getFunction(JCoServerContext serverCtx, String functionName) throws JCoException;

		public abstract void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException;
	}

	/** Takes the function from the server's repository and hands the call to a handler of the factory. */
	public static class FunctionDispatcher extends CallDispatcher
	{
		private final JCoServerFunctionHandlerFactory factory;

		public FunctionDispatcher(AbstractServerWorker worker, JCoServerFunctionHandlerFactory factory)
		{
			super(worker);
			this.factory = factory;
		}

		public JCoFunction getFunction(JCoServerContext serverCtx, String functionName) throws JCoException
		{
			return worker.server.getRepository(serverCtx).getFunction(functionName);
		}

		public void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException
		{
			run(factory == null ? null : factory.getCallHandler(serverCtx, function.getName()), serverCtx, function);
		}
	}

	/** Like FunctionDispatcher, with the handler of a request handler factory. */
	public static class RequestDispatcher extends CallDispatcher
	{
		private final JCoServerRequestHandlerFactory factory;

		public RequestDispatcher(AbstractServerWorker worker, JCoServerRequestHandlerFactory factory)
		{
			super(worker);
			this.factory = factory;
		}

		public JCoFunction getFunction(JCoServerContext serverCtx, String functionName) throws JCoException
		{
			return worker.server.getRepository(serverCtx).getFunction(functionName);
		}

		public void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException
		{
			run(factory == null ? null : factory.getRequestHandler(serverCtx, function.getName()), serverCtx, function);
		}
	}

	private static void run(JCoServerFunctionHandler handler, JCoServerContext serverCtx, JCoFunction function) throws AbapException, AbapClassException
	{
		if (handler == null)
			throw new IllegalStateException("No handler for function " + function.getName() + " on server " + serverCtx.getServer().getName());
		handler.handleRequest(serverCtx, function);
	}

	protected JCoServerContext ctx;
	protected AbstractServer server;
	protected CallDispatcher callDispatcher;
	private final long handle = handles.incrementAndGet();
	private Throwable reported;

	AbstractServerWorker(AbstractServer server)
	{
		this.server = server;
		JCoServerCallHandlerFactory factory = server.getCallHandlerFactory();
		if (factory instanceof JCoServerRequestHandlerFactory)
			callDispatcher = new RequestDispatcher(this, (JCoServerRequestHandlerFactory)factory);
		else
			callDispatcher = new FunctionDispatcher(this, (JCoServerFunctionHandlerFactory)factory);
	}

	protected long getConnectionHandle()
	{
		return handle;
	}

	public void fireServerErrorOccurred(Error error)
	{
		reported = error;
		server.fireErrorOccurred(ctx, error);
	}

	public void fireServerExceptionOccurred(Exception exception)
	{
		reported = exception;
		server.fireExceptionOccurred(ctx, exception);
	}

	/** The worker thread: handles calls until it is interrupted. */
	void serve()
	{
		try
		{
			while (true)
				handle(server.calls.take());
		}
		catch (InterruptedException ex)
		{
			// the server stops
		}
	}

	private void handle(AbstractServer.Call call)
	{
		ctx = new ServerContext(server, call.callerAttributes, call.tid, call.queueName);
		reported = null;
		Throwable failure = null;
		try
		{
			JCoFunction function = callDispatcher.getFunction(ctx, call.function.getName());
			if (function == null)
				throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "FU_NOT_FOUND",
					"Function " + call.function.getName() + " is not known to server " + server.getName());
			String codepage = call.callerAttributes.getPartnerCodepage();
			copy(call.function.getImportParameterList(), function.getImportParameterList(), codepage);
			copy(call.function.getChangingParameterList(), function.getChangingParameterList(), codepage);
			copy(call.function.getTableParameterList(), function.getTableParameterList(), codepage);
			callDispatcher.handleRequest(ctx, function);
			copy(function.getExportParameterList(), call.function.getExportParameterList(), codepage);
			copy(function.getChangingParameterList(), call.function.getChangingParameterList(), codepage);
			copy(function.getTableParameterList(), call.function.getTableParameterList(), codepage);
		}
		catch (AbapException | AbapClassException ex)
		{
			failure = ex;
		}
		catch (Exception ex)
		{
			failure = ex;
			if (ex != reported)
				fireServerExceptionOccurred(ex);
		}
		catch (Error err)
		{
			failure = err;
			if (err != reported)
				fireServerErrorOccurred(err);
		}
		finally
		{
			ctx = null;
		}
		call.finish(failure);
	}

	/** Copies the values of the parameters that both lists have, by name (tables row by row). */
	private static void copy(JCoParameterList from, JCoParameterList to, String codepage) throws UnsupportedEncodingException
	{
		if (from == null || to == null)
			return;
		DefaultParameterList source = (DefaultParameterList)from, target = (DefaultParameterList)to;
		for (int i = 0; i < source.getFieldCount(); i++)
		{
			int j = target.getMetaData().indexOf(source.getMetaData().getName(i));
			if (j < 0)
				continue;
			Object value = source.value(i);
			if (value instanceof DefaultTable)
			{
				DefaultTable rows = (DefaultTable)value, copy = (DefaultTable)target.value(j);
				copy.clear();
				for (int r = 0; r < rows.getNumRows(); r++)
				{
					rows.setRow(r);
					copy.appendRow();
					copyFields(rows, copy, codepage);
				}
			}
			else if (value instanceof JCoRecord)
				copyFields((JCoRecord)value, (JCoRecord)target.value(j), codepage);
			else
				copyValue(source, i, target, j, codepage);
		}
	}

	private static void copyFields(JCoRecord from, JCoRecord to, String codepage) throws UnsupportedEncodingException
	{
		JCoMetaData metaData = from.getMetaData();
		for (int i = 0; i < metaData.getFieldCount(); i++)
		{
			int j = to.getMetaData().indexOf(metaData.getName(i));
			if (j >= 0)
				copyValue(from, i, to, j, codepage);
		}
	}

	/**
	 * Copies one value. Between a character field and a byte field, as the byte data functions of a
	 * caller with a single-byte code page have them, the characters go through the caller's code
	 * page: a character value is padded with blanks to the byte field's length.
	 */
	private static void copyValue(JCoRecord from, int i, JCoRecord to, int j, String codepage) throws UnsupportedEncodingException
	{
		boolean fromBytes = from.getMetaData().getType(i) == JCoMetaData.TYPE_BYTE;
		if (fromBytes == (to.getMetaData().getType(j) == JCoMetaData.TYPE_BYTE))
			to.setValue(j, from.getString(i));
		else if (fromBytes)
		{
			byte[] bytes = from.getByteArray(i);
			to.setValue(j, new String(new ConvertXToC(codepage).ConvertArr(bytes, 0, bytes.length)));
		}
		else
		{
			char[] chars = from.getString(i).toCharArray();
			int length = ((FieldListMetaData)to.getMetaData()).getByteLength(j);
			if (chars.length < length)
			{
				int end = chars.length;
				chars = Arrays.copyOf(chars, length);
				Arrays.fill(chars, end, length, ' ');
			}
			to.setValue(j, FieldValues.hex(new ConvertCToX(codepage).ConvertArr(chars, 0, chars.length)));
		}
	}
}
