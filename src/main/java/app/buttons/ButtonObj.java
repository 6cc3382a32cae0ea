/*
 * Models one button on a layout as a Device with optional size, position and display flags, and
 * moves it to and from an XML element named ButtonObj. Reading goes through readNode, which passes
 * each attribute to readAttr, resolves homeObjUid against the Home's homeObjs list, then loads the
 * mapState and mapProperty children. Writing goes from writeNode to writeXml, which emits each
 * non-null field, the linked object's uid and the states map before appending the element to the
 * root. The three on-hooks do nothing here and are overridden by the buttons ButtonObjList
 * creates.
 */
package app.buttons;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.smarthome.Profile;

import app.util.NumberUtils;
import app.util.StringUtils;

import app.common.BoolUtils;
import home.Home;
import app.model.Device;

public class ButtonObj extends Device {

	/**
	 * Raw uid from the homeObjUid attribute, kept even when no home object matches; writeXml
	 * writes homeObj's uid instead, so an unresolved uid is not written back.
	 */
	public String homeObjUid = null;
	
	/**
	 * Must be set before readNode: when true, the button holds the result of copy(true) instead of
	 * the instance found in the Home's list.
	 */
	public boolean copyHomeObj = false;

	/**
	 * Nullable layout settings where null means unset; writeXml skips null fields, so they are
	 * absent from the XML.
	 */
	public Integer minWidthDp = null;
	public Integer minHeightDp = null;
	public Float maxKoef = null;
	public Float xDP = null;
	public Float yDP = null;
	public Boolean compact = null;
	/**
	 * Display flags default to showing frame, status and name with no forced new row; a parsed
	 * attribute value replaces the default.
	 */
	public Boolean showFrame = true;
	public Boolean showStatus = true;
	public Boolean showName = true;
	public Boolean newRow = false;
	public Integer spare = null;

	public ButtonObj() {
		super(null, null);
	}

	public ButtonObj(String uid, String name) {
		super(uid, name);
	}

	public void onInit(Context context) {
		
	}

	public void onChildEvent(int flagDo, String uidC) {
		
	}
	
	public void onLink(String dir, Integer flagError, Integer flagDo) {
		
	}

	/**
	 * Does nothing unless the node is a ButtonObj element, and the home-object lookup runs only
	 * when the profile is a Home with a non-empty homeObjs list.
	 */
	public void readNode(Context context, Node item, Profile pmpModel) {
		Home pmp = null;
		if (pmpModel instanceof Home) {
			pmp = (Home) pmpModel;
		}
		// Cleared first so a non-matching or invalid read leaves the object marked not loaded.
		this.loaded = false;
		
		if ("ButtonObj".equals(item.getNodeName())) {
			
			NamedNodeMap attrNNM = item.getAttributes();
			for (int i = 0; i < attrNNM.getLength(); i++) {
				
				Node n = attrNNM.item(i);
				// Each attribute goes through readAttr first, so inherited and button fields are
				// set before the homeObjUid check below.
				readAttr(context, n, pmpModel);
				
				// Resolve the linked home object, copying it when requested
				if ("homeObjUid".equals(n.getNodeName())) {
					this.homeObjUid = n.getNodeValue();
					if (StringUtils.isNotBlank(this.homeObjUid)) {
						Profile o = null;
						if (pmp != null && pmp.homeObjs != null
								&& pmp.homeObjs.size() > 0) {
							o = (Profile) pmp.homeObjs
									.findByUid(this.homeObjUid);
							if (o != null) {
								if (this.copyHomeObj) {
									o = o.copy(true);
								}
								// If the uid is blank or not found, homeObj keeps whatever value
								// it had before this read.
								this.homeObj = o;
							}
						}
					}
				}

			}

			// Only mapState and mapProperty children are read; other child elements are ignored.
			NodeList nodeL = item.getChildNodes();
			for (int iChild = 0; iChild < nodeL.getLength(); iChild++) {
				Node child = nodeL.item(iChild);
				if ("mapState".equals(child.getNodeName())) {
					this.states.readXml(child);
				}
				if ("mapProperty".equals(child.getNodeName())) {
					this.properties.readXml(child);
				}
			}
			
			// Checks the Device rules directly; this class's isValid adds no further rule.
			if (super.isValid()) {
				this.loaded = true;
			}
			
		}

	}

	@Override
	public void writeNode(Context context, Element rootElement, Document doc) {
		// saved stays false if any step below throws, since it is set true only at the end.
		this.saved = false;
		
		Element ButtonObj = doc
				.createElement("ButtonObj");
		writeXml(context, rootElement, doc, ButtonObj);
		// writeXml has already appended the element, but the DOM node is live, so nameClass still
		// reaches the output; ButtonObjList.readChildren reads it to choose the subclass.
		ButtonObj.setAttribute("nameClass", className());
		
		this.saved = true;
	}
	
	@Override
	public void writeXml(Context context, Element rootElement, Document doc,
			Element ButtonObj) {
		super.writeXml(context, rootElement, doc, ButtonObj);
		// One exception here logs and skips the remaining display attributes, but homeObjUid, the
		// states map and the append below still run.
		try {
			if (this.minWidthDp != null) {
				ButtonObj.setAttribute("minWidthDp", this.minWidthDp.toString());
			}
			if (this.minHeightDp != null) {
				ButtonObj.setAttribute("minHeightDp", this.minHeightDp.toString());
			}
			if (this.maxKoef != null) {
				ButtonObj.setAttribute("maxKoef", this.maxKoef.toString());
			}
			if (this.xDP != null) {
				ButtonObj.setAttribute("xDP", StringUtils.floatToString(this.xDP));
			}
			if (this.yDP != null) {
				ButtonObj.setAttribute("yDP", StringUtils.floatToString(this.yDP));
			}
			
			if (this.compact != null) {
				ButtonObj.setAttribute("compact", StringUtils.booleanToString(this.compact));
			}
			if (this.showFrame != null) {
				ButtonObj.setAttribute("showFrame", StringUtils.booleanToString(this.showFrame));
			}
			if (this.newRow != null) {
				ButtonObj.setAttribute("newRow", StringUtils.booleanToString(this.newRow));
			}
			if (this.showStatus != null) {
				ButtonObj.setAttribute("showStatus", StringUtils.booleanToString(this.showStatus));
			}
			if (this.showName != null) {
				ButtonObj.setAttribute("showName", StringUtils.booleanToString(this.showName));
			}
		} catch (Exception e) {
			Log.d("LOG_BUTTON_OBJ", "Error convert");
		}
		if (this.homeObj != null) {
			ButtonObj.setAttribute("homeObjUid", this.homeObj.uid);
		}
		
		// The mapState child is written only when states holds at least one entry.
		if (this.states.size() > 0) {
			Element mapState = doc.createElement("mapState");
			ButtonObj.appendChild(mapState);
			this.states.writeXml(context, mapState, doc);
		}

		// Appending last means the element reaches the root already holding all its attributes and
		// children.
		rootElement.appendChild(ButtonObj);
	}

	@Override
	public void readAttr(Context context, Node n, Profile pmp) {
		// Device attributes are handled by super first; names not matched below leave every button
		// field unchanged.
		super.readAttr(context, n, pmp);
		if ("minWidthDp".equals(n.getNodeName())) {
			this.minWidthDp = NumberUtils.parseIntOrNull(n.getNodeValue());
		}
		if ("minHeightDp".equals(n.getNodeName())) {
			this.minHeightDp = NumberUtils.parseIntOrNull(n.getNodeValue());
		}
		if ("maxKoef".equals(n.getNodeName())) {
			this.maxKoef = NumberUtils.parseFloatOrNull(n.getNodeValue());
		}
		if ("xDP".equals(n.getNodeName())) {
			this.xDP = NumberUtils.parseFloatOrNull(n.getNodeValue());
		}
		if ("yDP".equals(n.getNodeName())) {
			this.yDP = NumberUtils.parseFloatOrNull(n.getNodeValue());
		}
		if ("compact".equals(n.getNodeName())) {
			this.compact = StringUtils.parseBooleanOrNull(n.getNodeValue());
		}
		if ("showFrame".equals(n.getNodeName())) {
			this.showFrame = StringUtils.parseBooleanOrNull(n.getNodeValue());
		}
		if ("showStatus".equals(n.getNodeName())) {
			this.showStatus = StringUtils.parseBooleanOrNull(n.getNodeValue());
		}
		if ("showName".equals(n.getNodeName())) {
			this.showName = StringUtils.parseBooleanOrNull(n.getNodeValue());
		}
		if ("newRow".equals(n.getNodeName())) {
			this.newRow = StringUtils.parseBooleanOrNull(n.getNodeValue());
		}
		
	}

	@Override
	public String describe(int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.spaces(count));
		sb.append("ButtonObj {uid='");
		sb.append(uid).append('\'').append(",name='");
		sb.append(name).append('\'').append(", ");
		return sb.append(super.describe(0)).append('}').toString();
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		return true;
	}

	public String className() {
		return "ButtonObj";
	}

	/**
	 * The uid argument is ignored; each call runs update() the same way.
	 */
	public void refresh(String uid) {
		update();
	}
	
	/**
	 * The is-methods reduce each nullable flag to a primitive through BoolUtils.isTrue, so callers
	 * need not null-check the fields.
	 */
	public boolean isShowStatus() {
		return BoolUtils.isTrue(this.showStatus);
	}

	public boolean isShowFrame() {
		return BoolUtils.isTrue(this.showFrame);
	}
	
	public boolean isNewRow() {
		return BoolUtils.isTrue(this.newRow);
	}
	
	public boolean isShowName() {
		return BoolUtils.isTrue(this.showName);
	}
	
	public boolean isCompact() {
		return BoolUtils.isTrue(this.compact);
	}

}
