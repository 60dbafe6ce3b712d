import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.idoc.jco.JCoIDocServer;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;

/**
 * Builds an IDoc from the metadata of the stand-in business system (STANDIN.jcoDestination),
 * renders and parses it as XML, sends it to an IDoc server of its own (IDOCSERVER.jcoServer,
 * reached through TOSERVER.jcoDestination) and to the business system.
 */
public class IDocExample
{
	public static void main(String[] args) throws Exception
	{
		IDocFactory factory = JCoIDoc.getIDocFactory();
		JCoDestination system = JCoDestinationManager.getDestination("STANDIN");
		IDocRepository repository = JCoIDoc.getIDocRepository(system);

		// 1. An order with a header, one item and its schedule line, and the sum.
		IDocDocument order = factory.createIDocDocument(repository, "ZSTORD01");
		order.setMessageType("ZSTORD");
		order.setClient("800");
		order.setSenderPort("EXAMPLE");
		order.setSenderPartnerType("LS");
		order.setSenderPartnerNumber("EXAMPLE");
		order.setRecipientPort("SAPSTD");
		order.setRecipientPartnerType("LS");
		order.setRecipientPartnerNumber("STDCLNT800");
		IDocSegment root = order.getRootSegment();
		IDocSegment header = root.addChild("Z1STHDR");
		header.setValue("ORDNO", "4711");
		header.setValue("ORDTYP", "RUSH");
		IDocSegment item = root.addChild("Z1STITM");
		item.setValue("POSNR", "000010");
		item.setValue("MATNR", "BOLT-M8");
		item.setValue("MENGE", "250");
		item.addChild("Z1STSCH").setValue("EDATU", "20270115");
		root.addChild("Z1STSUM").setValue("POSCNT", "1");
		order.checkSyntax();

		// 2. As XML and back.
		IDocXMLProcessor xml = factory.getIDocXMLProcessor();
		String text = xml.render(order, IDocXMLProcessor.RENDER_WITH_TABS_AND_LF);
		System.out.println(text);
		IDocDocument parsed = xml.parse(repository, text).get(0);

		// 3. An IDoc server of our own whose handler prints what it receives.
		JCoIDocServer server = JCoIDoc.getServer("IDOCSERVER");
		server.setIDocHandlerFactory(ctx -> (serverCtx, list) -> {
			for (int i = 0; i < list.getNumDocuments(); i++)
				System.out.println("server received IDoc " + list.get(i).getIDocType() + " with "
					+ list.get(i).getNumSegments() + " segments, TID " + serverCtx.getTID());
		});
		server.start();
		JCoDestination toServer = JCoDestinationManager.getDestination("TOSERVER");
		JCoIDoc.send(parsed, IDocFactory.IDOC_VERSION_DEFAULT, toServer, toServer.createTID());

		// 4. The same IDoc to the business system by tRFC.
		String tid = system.createTID();
		JCoIDoc.send(parsed, IDocFactory.IDOC_VERSION_DEFAULT, system, tid);
		system.confirmTID(tid);
		server.stop();
	}
}
