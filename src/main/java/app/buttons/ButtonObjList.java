/*
 * Holds the buttons of one layout as an XmlList and builds them from XML, choosing the concrete
 * button subclass from each element's nameClass attribute. Each button made by createObj or
 * createNamedObj is an anonymous subclass whose onChildEvent forwards to this list's onChildEvent,
 * and link buttons also forward onLink, so a subclass of the list receives events from all its
 * buttons in one place. copyStatesIn and pushStates move values between each button's states and
 * its linked home object in opposite directions. filterFor builds a new list of the buttons whose
 * filter group fits a given group.
 */
package app.buttons;

import android.content.Context;

import app.smarthome.XmlNodes;

import java.util.ListIterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.smarthome.Profile;
import app.smarthome.XmlList;

import app.button.VirtualCamButtonObj;
import app.button.VirtualEndButtonObj;
import app.button.VirtualGraphicButtonObj;
import app.button.VirtualIfButtonObj;
import app.button.VirtualImageButtonObj;
import app.button.VirtualLinkButtonObj;
import app.button.VirtualMacrosButtonObj;
import app.button.VirtualOperandButtonObj;
import app.button.VirtualProgramButtonObj;
import app.button.VirtualScheduleButtonObj;
import app.button.VirtualSunButtonObj;
import app.button.VirtualTextTitleButtonObj;
import app.button.VirtualThenButtonObj;
import app.button.VirtualTimerButtonObj;
import app.button.VirtualVideoButtonObj;

import app.util.StringUtils;

import ui.filter.FilterGroup;

public class ButtonObjList extends XmlList {

	/**
	 * Copied into each button's copyHomeObj in readChildren before readNode runs, so it decides
	 * whether loaded buttons link to copies of home objects; set it before reading.
	 */
	public boolean copyFlag = false;

	/**
	 * Keeps a button when it has no group for flagDo, when its group matches, or when filterGroup
	 * is null, in which case every button is kept; a null source gives an empty list. The same
	 * button objects go into the new list, so both lists share them.
	 */
	public static ButtonObjList filterFor(ButtonObjList buttonObjs, int flagDo, FilterGroup filterGroup) {
		ButtonObjList res = new ButtonObjList();
		if (buttonObjs != null) {
			ListIterator i = buttonObjs.listIterator();
			while (i.hasNext()) {
				ButtonObj o = (ButtonObj) i.next();
				FilterGroup oGr = o.getFilterGroup(flagDo);
				if (oGr == null || oGr.matches(filterGroup)
						|| filterGroup == null) {
					res.add(o);
				}
			}
		}
		return res;
	}
	
	/**
	 * Merges each linked object's newProperties() into the button's states; buttons without a home
	 * object are skipped.
	 */
	public void copyStatesIn() {
		ListIterator i = listIterator();
		while (i.hasNext()) {
			ButtonObj b = (ButtonObj) i.next();
			if (b.getHomeObject() != null) {
				b.states.putAll(b.getHomeObject().newProperties());
			}
		}
	}
	
	/**
	 * The reverse of copyStatesIn: each linked home object receives its button's states through
	 * applyProperties, so calling copyStatesIn, editing states, then pushStates carries the edits
	 * back.
	 */
	public void pushStates() {
		ListIterator i = listIterator();
		while (i.hasNext()) {
			ButtonObj b = (ButtonObj) i.next();
			if (b.getHomeObject() != null) {
				b.getHomeObject().applyProperties(b.states);
			}
		}
	}
	
	/**
	 * The switch compares the exact class name. With toList true the button is added without the
	 * uid duplicate check that readChildren applies.
	 */
	public ButtonObj createObj(String className, boolean toList) {
		ButtonObj buttObj = null;
		
		switch (className) {
		case "VirtualEndButtonObj":
			buttObj = new VirtualEndButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualTextTitleButtonObj":
			buttObj = new VirtualTextTitleButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualImageButtonObj":
			buttObj = new VirtualImageButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualMacrosButtonObj":
			buttObj = new VirtualMacrosButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		
		case "VirtualSunButtonObj":
			buttObj = new VirtualSunButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		case "VirtualProgramButtonObj":
			buttObj = new VirtualProgramButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		case "VirtualCamButtonObj":
			buttObj = new VirtualCamButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		case "VirtualScheduleButtonObj":
			buttObj = new VirtualScheduleButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		case "VirtualVideoButtonObj":
			buttObj = new VirtualVideoButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualGraphicButtonObj":
			buttObj = new VirtualGraphicButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		
		case "VirtualTimerButtonObj":
			buttObj = new VirtualTimerButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualIfButtonObj":
			buttObj = new VirtualIfButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualThenButtonObj":
			buttObj = new VirtualThenButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "VirtualOperandButtonObj":
			buttObj = new VirtualOperandButtonObj() {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		case "VirtualLinkButtonObj":
			// Only the link button also overrides onLink, so link events reach this list's onLink
			// too.
			buttObj = new VirtualLinkButtonObj() {
				@Override
				public void onLink(String dir, Integer flagError, Integer flagDo) {
					ButtonObjList.this.onLink(dir, flagError, flagDo);
				}
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
			
		case "ButtonObj":
			buttObj = new ButtonObj(null, null) {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		
		default:
			// An unrecognised nameClass still yields a base ButtonObj with the same event
			// forwarding as the plain ButtonObj case.
			buttObj = new ButtonObj(null, null) {
				@Override
				public void onChildEvent(int flagDo, String uidC) {
					ButtonObjList.this.onChildEvent(flagDo, uidC);
				}
			};
			break;
		}
		
		if (toList) {
			super.add(buttObj);
		}
		return buttObj;
	}
	
	/**
	 * Returns the button when the underlying add reports success and null otherwise; no forwarding
	 * subclass is made here, so the button keeps its own hooks.
	 */
	public ButtonObj addObj(ButtonObj buttonObj) {
		if (super.add(buttonObj)) {
			return buttonObj;
		}
		return null;
	}
	
	/**
	 * The name serves as both uid and name; a null return means the underlying add refused the
	 * button.
	 */
	public ButtonObj createNamedObj(String name) {
		ButtonObj buttonObj = new ButtonObj(name, name) {
			@Override
			public void onChildEvent(int flagDo, String uidC) {
				ButtonObjList.this.onChildEvent(flagDo, uidC);
			}
		};
		if (super.add(buttonObj)) {
			return buttonObj;
		}
		return null;
	}

	/**
	 * Does nothing here; buttons built by createObj and createNamedObj route their onChildEvent
	 * calls to it, so overriding it in a subclass of the list catches them all.
	 */
	public void onChildEvent(int flagDo, String uidC) {
		
	}
	
	/**
	 * Likewise does nothing; only VirtualLinkButtonObj instances from createObj route onLink here.
	 */
	public void onLink(String dir, Integer flagError, Integer flagDo) {
		
	}

	/**
	 * Scans only direct children named ButtonObj and always returns null, so callers use this list
	 * itself, whose loaded flag is set even when no child matched.
	 */
	public ButtonObjList readChildren(Context context, Node items, Profile m) {
		NodeList nodes = items.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);

			if ("ButtonObj".equals(child.getNodeName())) {
				
				String nameClass;
				NamedNodeMap nodeAttributes = child.getAttributes();
				nameClass = XmlNodes.attributeValue(nodeAttributes, "nameClass");
				// A missing nameClass falls back to the base class, so XML written without it
				// still loads.
				if (nameClass == null) {
					nameClass = "ButtonObj";
				}
				
				ButtonObj buttObj = createObj(nameClass, false);
				// Must precede readNode, which consults copyHomeObj while resolving homeObjUid.
				buttObj.copyHomeObj = this.copyFlag;
				buttObj.readNode(context, child, m);
				
				// Invalid buttons are dropped, and an element whose uid is already in the list is
				// skipped, so the first one read wins; for example, two elements with uid b1 leave
				// one button.
				if (buttObj.isValid() && findByUid(buttObj.uid) == null) {
					super.add(buttObj);
				}
				
			}
		}
		
		loaded = true;
		
		return null;
	}
	
	@Override
	public Object createItem(Context context, Node n, Profile t) {
		readChildren(context, n, t);
		return null;
	}

	@Override
	public String describe(int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.spaces(count));
		sb.append(getClass().getSimpleName());
		sb.append(": ");
		sb.append("{" + flagsText() + "}");
		sb.append("\n");
		ListIterator i = listIterator();
		while (i.hasNext()) {
			ButtonObj buttonObj = (ButtonObj) i.next();
			sb.append(buttonObj.describe(count + 3));
			sb.append("\n");
		}
		return sb.toString();
	}

}
