import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Client or server serial link running on its own thread; the client finds servers offering
 * serviceUuid, the server waits for one client, and the callback then reads and writes the streams
 * every 100 ms.
 */
public final class BluetoothLink implements Runnable, DiscoveryListener
{
	private Object lock = null;
	// Service UUID shared by server and client
	private UUID serviceUuid = new UUID("32253635BF2E4FE0898AF505D430A394", false);
	private StreamConnection connection = null;
	private LocalDevice localDevice = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private StreamConnectionNotifier notifier = null;
	private boolean server = false;
	private boolean servicesFound = false;
	private boolean connected = false;
	private String serviceUrl = null;
	private DiscoveryAgent discoveryAgent = null;
	private Thread worker = null;
	private boolean sending = false;
	private int serviceCount = 0;
	private Vector devices = new Vector();
	private int searchTransactionId = -1;
	// Set under the lock when the inquiry or service search that the worker waits for completes
	private boolean searchDone = false;

	// Flags for stopping the worker thread
	private volatile boolean stopRequested = false;
	private volatile boolean finished = false;
	private LinkCallback callback = null;

	public BluetoothLink(LinkCallback cb, boolean serverMode)
	{
		callback = cb;
		server = serverMode;

		// Init thread to do its work especially while blocking
		lock = new Object();
		worker = new Thread(this);
		// Take it easy with CPU
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}

	private void runDiscovery()
	{
		UUID[] queryUuids;

		try
		{
			localDevice = LocalDevice.getLocalDevice();

			discoveryAgent = localDevice.getDiscoveryAgent();

			searchDone = false;
			discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);

			// Wait until the inquiry completes
			callback.notifyStatus(110);
			try
			{
				synchronized (lock)
				{
					// Released by inquiryCompleted, also when it came first; devices collected in
					// deviceDiscovered are searched one by one afterwards.
					while (!searchDone)
					{
						lock.wait();
					}
				}
			}
			catch (InterruptedException iex)
			{

			}

			// Check discovered devices for matching service UUIDs
			try
			{
				for (int i = 0; i < devices.size(); i++)
				{
					// Look only for the own UUID instead of asking the system for any UUID available
					queryUuids = new UUID[1];
					queryUuids[0] = serviceUuid;
					searchDone = false;
					// Only the first found service record is kept in servicesDiscovered, so a
					// later matching device overwrites serviceUrl.
					searchTransactionId = discoveryAgent.searchServices(null, queryUuids,
							(RemoteDevice)devices.elementAt(i), this);

					// Wait here until the search completes
					try
					{
						synchronized (lock)
						{
							// Released by serviceSearchCompleted, so searches run one at a time.
							while (!searchDone)
							{
								lock.wait();
							}
						}
					}
					catch (InterruptedException iex2)
					{
						iex2.printStackTrace();
					}
				}
			}
			catch (Exception ex)
			{
				callback.notifyStatus(115);
			}
			// Cleared so shutdown does not cancel a finished search.
			searchTransactionId = -1;
		}
		catch (BluetoothStateException bsex)
		{
			callback.notifyStatus(115);
		}
	}

	public final void inquiryCompleted(int discType)
	{
		synchronized (lock)
		{
			searchDone = true;
			lock.notify();
		}
	}

	public final void serviceSearchCompleted(int tranID, int respCode)
	{
		synchronized (lock)
		{
			searchDone = true;
			lock.notify();
		}
	}

	public final void servicesDiscovered(int tranID, ServiceRecord[] serviceRecords)
	{
		if (serviceRecords != null && serviceRecords.length > 0)
		{
			// serviceCount and servicesFound are set here but not read in this class.
			serviceUrl = buildServiceUrl(serviceRecords[0], 0, false);
			callback.notifyStatus(111);
			serviceCount++;
			servicesFound = true;
		}
	}

	// Builds the connection URL from the RFCOMM channel of the record
	private static String buildServiceUrl(ServiceRecord rec, int searchUuid, boolean includeMobileEclipeUuid)
	{
		if (rec == null)
		{
			throw new IllegalArgumentException("Record might not be Null.");
		}

		try
		{
			// Attribute 4 is the protocol descriptor list
			DataElement protocolList = rec.getAttributeValue(4);
			long channelID = findRfcommChannel(protocolList);

			// Fall back to the stack's own URL when no channel was found
			if (channelID <= 0)
			{
				// Thrown only to jump to the catch and use getConnectionURL instead.
				throw new NullPointerException();
			}

			StringBuffer url = new StringBuffer(69);
			url.append("btspp").append("://")
				.append(rec.getHostDevice().getBluetoothAddress()).append(":")
				.append(channelID).append(";")
				.append("authenticate=").append(false).append(";")
				.append("encrypt=").append(false).append(";")
				.append("master=").append(false);

			return url.toString();
		}
		catch (Exception ex)
		{
			return rec.getConnectionURL(0, false);
		}
	}

	private static long findRfcommChannel(DataElement service)
	{
		// 3 is the short UUID of RFCOMM, and the element after it in the descriptor list is the
		// channel.
		long RFCOMM_UUID = 3L;
		long channelID = 0;

		Enumeration elements = (Enumeration)service.getValue();
		while (elements.hasMoreElements())
		{
			DataElement next = (DataElement)elements.nextElement();
			if (DataElement.DATSEQ == next.getDataType() ||
				DataElement.DATALT == next.getDataType())
			{
				// Nested sequences and alternatives are searched depth first; the first channel
				// found wins.
				channelID = findRfcommChannel(next);
			}

			// The channel number has already been found
			if (0 < channelID)
			{
				return channelID;
			}

			// Check the RFCOMM uuid information
			if (DataElement.UUID == next.getDataType() &&
				next.getValue().equals(new UUID(RFCOMM_UUID)))
			{
				// The next element will be the RFCOMM channel
				next = (DataElement)elements.nextElement();

				// Values of 8 and 16 bytes come back as byte arrays
				if (DataElement.U_INT_8 != next.getDataType() && DataElement.U_INT_16 != next.getDataType() &&
					DataElement.INT_16 != next.getDataType())
				{
					channelID = next.getLong();
				}
				else
				{
					// Uses the first byte of the array, which is read as a signed byte, so
					// channels above 127 would come out negative.
					channelID = ((byte[])next.getValue())[0];
				}

				return channelID;
			}
		}

		// No channels or service parent found
		return channelID;
	}

	public final void deviceDiscovered(RemoteDevice remDev, DeviceClass devClass)
	{
		if (!devices.contains(remDev))
		{
			devices.addElement(remDev);
		}
	}

	/**
	 * Creates a discovery agent and initializes a connection to the server/client.
	 * Also handles reading for both types.
	 */
	public final void run()
	{
		// Set up the connection only once
		if (!connected)
		{
			if (server)
			{
				// The server registers the service under serviceUuid so clients searching for it
				// find this device.
				serviceUrl = "btspp://localhost:" + serviceUuid +
					";name=kora;authenticate=false;authorize=false;encrypt=false";
				try
				{
					localDevice = LocalDevice.getLocalDevice();
					localDevice.setDiscoverable(DiscoveryAgent.GIAC);
					notifier = (StreamConnectionNotifier)Connector.open(serviceUrl);
				}
				catch (BluetoothStateException bex)
				{
					callback.notifyStatus(115);
				}
				catch (IOException iex)
				{
					callback.notifyStatus(115);
				}
				catch (Exception ex)
				{
					callback.notifyStatus(115);
				}
			}
			else
			{
				runDiscovery();
			}

			// Initialize the connection
			connected = true;
			try
			{
				if (server)
				{
					// Wait for a client connection
					callback.notifyStatus(109);
					// Blocks until a client connects; if opening the notifier failed, notifier is
					// null and the resulting exception ends the link as an error.
					connection = notifier.acceptAndOpen();
					callback.notifyStatus(116);

					// Determine the socket IO streams
					outputStream = connection.openOutputStream();
					inputStream = connection.openInputStream();
				}
				else
				{
					// Connect to the server whose UUID was found, unless the link was shut down
					// while searching
					if (serviceUrl == null || stopRequested)
					{
						callback.notifyStatus(112);
						return;
					}

					connection = (StreamConnection)Connector.open(serviceUrl);

					// Determine the socket IO streams
					outputStream = connection.openOutputStream();
					inputStream = connection.openInputStream();

					callback.notifyStatus(117);
				}
			}
			catch (IOException ioex)
			{
				callback.notifyStatus(115);
				return;
			}
			catch (Exception ex)
			{
				callback.notifyStatus(115);
				return;
			}
		}

		finished = false;
		while (true)
		{
			// Keep exchanging data until a stop is requested
			try
			{
				if (stopRequested)
				{
					break;
				}

				// Only the worker thread exchanges data, and the sending flag keeps one exchange
				// at a time.
				if (Thread.currentThread() == worker && !sending)
				{
					sending = true;

					// The callback can use the socket streams here
					callback.onOutput(outputStream);
					callback.onInput(inputStream);

					sending = false;
					worker.sleep(100);
				}
			}
			catch (Exception ex)
			{
				// Any exception from the callbacks ends the loop without setting finished.
				callback.onError();
				return;
			}
		}

		finished = true;
	}

	public final void shutdown()
	{
		try
		{
			// Free DiscoveryAgent or ServerSocket
			if (server)
			{
				if (notifier != null)
				{
					notifier.close();
				}
			}
			else
			{
				if (discoveryAgent != null)
				{
					discoveryAgent.cancelInquiry(this);

					if (searchTransactionId >= 0)
					{
						discoveryAgent.cancelServiceSearch(searchTransactionId);
					}
				}
			}

			// Close streams
			if (inputStream != null)
			{
				inputStream.close();
			}
			if (outputStream != null)
			{
				outputStream.close();
			}
			// The link stays open until the connection itself is closed too
			if (connection != null)
			{
				connection.close();
			}
			inputStream = null;
			outputStream = null;
		}
		catch (IOException ioex)
		{

		}
		catch (Exception ex)
		{

		}

		// Let worker thread finish
		stopRequested = true;
		// Stop is only flagged here; the worker leaves its loop at the next pass after the current
		// exchange.
		if (!GameSettings.unlocked)
		{
			System.gc();
		}
	}
}
