/*
 * Checks the app's XML reply parsers against the test server and against hand-built replies. It
 * also covers how ProxyService reports failures, the SQLite schema with ConfigInfoReader, and
 * Parcelable round trips. Tests that need server data call Fixture.useServer first, which clears
 * the app's static singletons and reseeds the server when the Application changes. Counts compared
 * against server tables therefore come from the seed data. roundTrip is the shared helper for all
 * parcel checks.
 */
package com.example.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.example.Fixture;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MaterialNode;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.ResponseCode;
import com.example.classes.Sample;
import com.example.classes.SampleInfoList;
import com.example.classes.SampleToken;
import com.example.classes.TestUnitSampleCheck;
import com.example.classes.Thumbnail;
import com.example.classes.ThumbnailList;
import com.example.classes.TipManager;
import com.example.classes.UIView;
import com.example.database.DataBase;
import com.example.mytools.ConfigInfoReader;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import stubserver.Reply;

/** Reply parsers against the stand-in server, ProxyService failures, the SQLite schema, ConfigInfoReader and parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void parsersReadWhatTheServerWrites() throws Exception {
		Fixture.useServer(context);
		String address = Fixture.server().address();
		// A wrong password comes back as success false with the server's error text rather than as
		// an exception.
		ResponseCode bad = MyFunction.Login(new ProxyService().Login(address, "zhangsan", "x").getStream());
		assertFalse(bad.getSuccess());
		assertEquals("用户名或密码错误！", bad.getError());
		// The token returned by Fixture.login is what GetFormMetadatas needs below.
		String token = Fixture.login(context, "zhangsan", "123456").getCode();

		Object[] meta = MyFunction.readXmlWhenUpdateDB(new ProxyService().GetFormMetadatas(address, token, "0").getStream());
		assertTrue((Boolean) meta[0]);
		List<FormInfo> forms = (List<FormInfo>) meta[1];
		List<ElementInfo> elements = (List<ElementInfo>) meta[2];
		// meta[1], meta[2] and meta[3] must each hold as many entries as the server's forms,
		// elements and options tables.
		assertEquals(Fixture.server().data.table("forms").size(), forms.size());
		assertEquals(Fixture.server().data.table("elements").size(), elements.size());
		assertEquals(Fixture.server().data.table("options").size(), ((List<?>) meta[3]).size());
		ElementInfo e = elements.get(0);
		assertEquals(Fixture.server().data.table("elements").get(0).get("FormGuid"), e.getFormGuid());
		// An unknown token makes the first slot false instead of throwing.
		Object[] lost = MyFunction.readXmlWhenUpdateDB(new ProxyService().GetFormMetadatas(address, "nobody", "0").getStream());
		assertFalse((Boolean) lost[0]);

		// one form with values; escaped text survives the <string> wrapping
		String sample = "<Forms><Form><FormId>混凝土抗压</FormId><Ver>2</Ver><CurrTime>2024-05-01 08:00:00</CurrTime><Ext>1,2</Ext></Form></Forms>"
				+ "<Elements><Element><Guid>e9</Guid><XmlNodeName>强度</XmlNodeName><Type>Spinner</Type><OrderId>3</OrderId><Value>"
				+ Reply.escape("C30 & <b>") + "</Value></Element></Elements><Options><Option><Guid>o9</Guid><OptionName>C30</OptionName>"
				+ "<ElementGuid>e9</ElementGuid></Option></Options>";
		// Reply.ok builds a successful reply body around the payload; getData returns the single
		// FormInfo in slot 1 and its elements in slot 2.
		Object[] data = MyFunction.getData(new ByteArrayInputStream(Reply.ok(sample).body));
		FormInfo f = (FormInfo) data[1];
		assertEquals("2024-05-01 08:00:00", f.getCurrTime());
		assertEquals("1,2", f.getExt());
		ElementInfo v = ((List<ElementInfo>) data[2]).get(0);
		// Escaped ampersand and angle brackets come back as plain text, and the option whose
		// ElementGuid is e9 ends up on element e9.
		assertEquals("C30 & <b>", v.getValue());
		assertEquals(3, v.getOrderId());
		assertEquals("C30", v.getOptions().get(0).getName());
		// For a failure reply, slot 1 holds the error text instead of a FormInfo and slot 2 is an
		// empty list.
		Object[] none = MyFunction.getData(new ByteArrayInputStream(Reply.fail("样品不存在").body));
		assertEquals("样品不存在", none[1]);
		assertTrue(((List<?>) none[2]).isEmpty());

		String tree = "<Node><ID>1</ID><Name>混凝土</Name><Child><Node><ID>11</ID><Name>混凝土抗压</Name></Node></Child></Node>";
		// Nested Child/Node elements become child MaterialNodes.
		Object[] mat = MyFunction.getMaterialType(new ByteArrayInputStream(Reply.ok(tree).body));
		MaterialNode root = ((List<MaterialNode>) mat[1]).get(0);
		assertEquals("混凝土抗压", root.getChild().get(0).getName());
		// A leaf node gets an empty child list, not null.
		assertTrue(root.getChild().get(0).getChild().isEmpty());
	}

	@Test
	public void proxyFailuresCarryAMessage() throws Exception {
		// An unknown call path yields a non-OK result carrying the HTTP 404 status and a message.
		ServiceResult unknown = ProxyService.get(Fixture.server().address() + "/NoSuchCall");
		assertFalse(unknown.getOk());
		assertEquals(404, unknown.getCode());
		assertFalse(unknown.getMessage().isEmpty());
		// Binding port 0 and then closing the socket gives a port that was free a moment ago, so
		// the login call has nothing to connect to.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		ServiceResult down = new ProxyService().Login("http://127.0.0.1:" + closed, "a", "b");
		assertFalse(down.getOk());
		// A failed connection reports code -1 in place of an HTTP status.
		assertEquals(-1, down.getCode());
		assertFalse(down.getMessage().isEmpty());
	}

	@Test
	public void freshDatabaseAndConfigInfoReader() {
		Fixture.useServer(context);
		SQLiteDatabase db = DataBase.getInstance(context).getReadableDatabase();
		// Selecting from each table throws if the freshly created schema lacks it.
		for (String table : new String[] { "ConfigInfo", "FormInfo", "ElementInfo", "OptionInfo", "ImageInfo", "WitnessSample",
				"IdGenerator", "ImageInfoOwner" }) {
			db.rawQuery("select * from " + table, null).close();
		}
		Cursor c = db.rawQuery("select ConfigName from ConfigInfo order by ConfigName", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			names.append(c.getString(0)).append(',');
		}
		c.close();
		// After useServer, ConfigInfo holds exactly the Address, PicAddress and Token rows, read
		// in name order.
		assertEquals("Address,PicAddress,Token,", names.toString());
		assertEquals(Fixture.server().address(), ConfigInfoReader.Instance(context).getConfig().getAddress());
		db.execSQL("delete from ConfigInfo");
		// With no ConfigInfo rows left, the reader returns null rather than an empty config.
		assertNull(ConfigInfoReader.Instance(context).getConfig());
	}

	/** Written into a Parcel (as an Intent extra or saved state is) and read back. */
	static <T extends Parcelable> T roundTrip(T data) {
		// writeParcelable records the class, so reading back with this class loader recreates the
		// concrete type; rewinding to position 0 is required before the read.
		Parcel p = Parcel.obtain();
		try {
			p.writeParcelable(data, 0);
			p.setDataPosition(0);
			return p.readParcelable(CoreLibTest.class.getClassLoader());
		} finally {
			// Recycling in finally returns the Parcel to the pool even when the read throws.
			p.recycle();
		}
	}

	@Test
	public void parcelledObjectsComeBackWhole() throws Exception {
		ElementInfo e = new ElementInfo();
		e.setTitle("强度等级");
		OptionInfo o = new OptionInfo();
		o.setName("C30");
		o.setOrderId(2);
		// The nested option list, with each option's name and order, must survive the parcel along
		// with the element's own fields.
		e.getOptions().GetDats().add(o);
		ElementInfo e2 = roundTrip(e);
		assertEquals("强度等级", e2.getTitle());
		assertEquals("C30", e2.getOptions().get(0).getName());
		assertEquals(2, e2.getOptions().get(0).getOrderId());

		TestUnitSampleCheck check = new TestUnitSampleCheck();
		check.setTestUnitGuid("u1");
		check.setError(true);
		check.setLaboratoryGuid("lab1");
		// One empty SampleToken is enough to check that the sample count comes back.
		check.add(new SampleToken());
		TestUnitSampleCheck check2 = roundTrip(check);
		assertEquals("u1", check2.getTestUnitGuid());
		assertTrue(check2.isError());
		assertEquals("lab1", check2.getLaboratoryGuid());
		assertEquals(1, check2.getSamples().GetDats().size());

		TipManager tips = new TipManager();
		// Deserialize parses tips XML, in which key xmposts maps to its message text.
		tips.Deserialize("<TipManager><Tips><Tip><K>xmposts</K><M>请选择工程</M></Tip></Tips></TipManager>");
		TipManager tips2 = roundTrip(tips);
		File file = new File(context.getCacheDir(), "tips.txt");
		tips2.saveFile(file);
		assertFalse(tips2.isEmpty());
		assertEquals("请选择工程", tips2.getMessage("xmposts"));

		SampleInfoList samples = new SampleInfoList();
		Sample s = new Sample();
		s.setSampleId("s1");
		samples.GetDats().add(s);
		assertEquals("s1", roundTrip(samples).find("s1").getSampleId());

		ThumbnailList thumbs = new ThumbnailList();
		Thumbnail t = new Thumbnail();
		t.setUniqueName("HNT-001");
		thumbs.GetDats().add(t);
		assertEquals("HNT-001", roundTrip(thumbs).get(0).getUniqueName());

		UIView view = new UIView();
		UIView related = new UIView();
		related.setUId(7);
		// The View reference is not carried through the parcel: the copy keeps uid 7, but getView
		// returns null.
		related.setView(new View(context));
		view.getRelatedViews().GetDats().add(related);
		UIView view2 = roundTrip(view);
		assertEquals(7, view2.getRelatedViews().get(0).getUId());
		assertNull(view2.getRelatedViews().get(0).getView());
	}
}
