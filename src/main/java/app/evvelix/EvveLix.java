package app.evvelix;

import android.content.Context;

import controller.ControllerConfig;
import controller.MqttTopic;

import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import home.Home;

import events.HomeFormEvent;
import events.HttpRequest;
import events.MqttMessage;

import app.smarthome.ValueExtractor;
import app.smarthome.StringMap;
import app.smarthome.Profile;

import config.AppConfig;

import app.util.DateUtils;
import app.util.StringUtils;

/**
 * A connection point. It links a controller with command templates, substitution properties,
 * converters for sent and received text, the last request and a bounded request history.
 */
public class EvveLix extends Profile {
    /* Информация о контроллере */
    public ControllerConfig controller;
    /* Информация о типе протокола для данного клиента */
    public String protocolType;
    /* Список параметров */
    public StringMap mapProperties;
    /* Список шаблонов управления */
    public StringMap commandTemplates;
    /* Преобразователь отправляемых команд */
    public ValueExtractor sendConverter;
    /* Преобразователь принятого ответа на элемент */
    public ValueExtractor resultConverter;
    /* Ссылка на последний отправленный запрос для точки подключения */
    public HomeFormEvent request;
    /* Последние N отправленных команд для точки подключения */
    public Stack<HomeFormEvent> requestHistory;

    /**
     * Конструктор
     */
    public EvveLix() {
        this(null, null, null, null);
    }

    /**
     * Конструктор
     */
    public EvveLix(String brief, String name, ControllerConfig controller, String protocolType) {
        super(brief, name);

        this.controller = controller;
        this.protocolType = protocolType;
        this.mapProperties = new StringMap();
        this.commandTemplates = new StringMap();
        this.sendConverter = new ValueExtractor();
        this.resultConverter = new ValueExtractor();
        this.requestHistory = new Stack();
    }

    /**
     * Добавляет топик MQTT в текст комманды
     * @param item - объект с точкой подключения
     */
    public static void applyTopic(EvveLix item) {
        // Only MQTT controllers are affected. The last non-blank topic among the controller's
        // topics wins; the default is "topic/#". Any '#' is removed, so "home/light/#" becomes
        // "home/light/".
        if(item.controller != null && "MQTT".equals(item.controller.protocol)) {
            String topic = "topic/#";
            for(MqttTopic t : item.controller.topics) {
                if(StringUtils.isNotBlank(t.topic)) {
                    topic = t.topic;
                }
            }
            if(topic != null) {
                topic = topic.replace("#", "");
            }
            String text = "";
            // Templates are serialized with '\n' between entries and ' ' inside one, and read back
            // with the same separators.
            String command = item.commandTemplates.serialize('\n', ' ');
            // If any template holds {TOPIC}, only that placeholder is replaced. Otherwise the
            // topic goes in as the second word: "ON" becomes "ON home/light/", "SET 1" becomes
            // "SET home/light/ 1". Lines of three or more words stay as they are.
            if(command.indexOf("{TOPIC}") >= 0) {
                text = command.replace("{TOPIC}", topic);
            } else {
                String[] lines = StringUtils.splitOn(command, '\n');
                for(int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    String[] words = StringUtils.splitOn(line, ' ');
                    if(words.length == 1) {
                        line = words[0] + " " + topic;
                    }
                    if(words.length == 2) {
                        line = words[0] + " " + topic + " " + words[1];
                    }
                    text = text + line + "\n";
                }
            }
            item.commandTemplates.fillFromString(text, '\n', ' ');
        }
    }

    /**
     * Записывает в дерево xml информацию о точке подключения
     * @param context - контекст
     * @param parentElement - дерево xml
     * @param document - документ xml
     */
    @Override
    public void writeXml(Context context, Element parentElement, Document document) {
        // Stays false if writing fails partway.
        saved = false;

        Element node = document.createElement("EvveLix");

        writeAttributes(context, parentElement, document, node);

        // Only the controller uid is stored. parseXml resolves it back through the store's
        // controllers.
        if (null != controller) {
            node.setAttribute("controllerUid", controller.uid);
        }
        if (StringUtils.isNotBlank(protocolType)) {
            node.setAttribute("pt", protocolType);
        }

        if (commandTemplates.size() > 0) {
            Element c = document.createElement("mapCommandTemp");
            node.appendChild(c);
            commandTemplates.writeXml(context, c, document);
        }
        if (mapProperties.size() > 0) {
            Element c = document.createElement("mapProperty");
            node.appendChild(c);
            mapProperties.writeXml(context, c, document);
        }
        // Converters are always written, even when the maps above are omitted for being empty.
        Element cn = document.createElement("stringConverterSend");
        node.appendChild(cn);
        sendConverter.writeXml(context, cn, document);
        cn = document.createElement("stringConverterResult");
        node.appendChild(cn);
        resultConverter.writeXml(context, cn, document);

        parentElement.appendChild(node);

        saved = true;
    }

    /**
     * Парсит xml и заполняет данные по объекту
     * @param context - контекст
     * @param xmlChild - дерево xml
     * @param mainProfile - ссылка на hub
     */
    @Override
    public void loadFromXmlNode(Context context, Node xmlChild, Profile mainProfile) {
        super.loadFromXmlNode(context, xmlChild, mainProfile);

        if ("pt".equals(xmlChild.getNodeName())) {
            this.protocolType = xmlChild.getNodeValue();
        }
    }

    /**
     * Возвращает ответ на последний запрос, обработанный конвертером результата
     * @return - обработанный ответ или null
     */
    public String getResponseText() {
        String text = null;
        if(request != null && request.response != null) {
            text = resultConverter.extractValue(request.response);
        }
        return text;
    }

    /**
     * Возвращает сформированный текст команды
     * @param templateName - имя шаблона команды
     * @return - текст команды
     */
    public String buildCommand(String templateName, boolean needControllerPrefix) {
        String command = this.commandTemplates.get(templateName);
        if(command != null) {
            // This stores {PT} in mapProperties permanently, so writeXml persists it. Each
            // property key is a literal placeholder. Its value passes through sendConverter first,
            // and a null result leaves the placeholder in place. Example: template "set {PT} {V}",
            // {V}="5", protocolType "x" gives "set x 5".
            this.mapProperties.put("{PT}", this.protocolType);
            for (Map.Entry<String, String> entry : mapProperties.entrySet()) {
                String value = sendConverter.extractValue(entry.getValue());

                if(value != null) {
                    command = command.replace(entry.getKey(), value);
                }
            }
            if(needControllerPrefix && this.controller != null) {
                command = this.controller.getBaseUrl() + command;
            }
        } else {
            return null;
        }

        return command;
    }

    /**
     * Парсит xml и заполняет данные по объекту
     * @param context - контекст
     * @param xmlChild - дерево xml
     * @param mainProfile - ссылка на hub
     */
    public void parseXml(Context context, Node xmlChild, Profile mainProfile) {
        Home store = mainProfile instanceof Home ? (Home) mainProfile : null;

        // loaded becomes true only if a uid was read.
        this.loaded = false;
        if ("EvveLix".equals(xmlChild.getNodeName())) {
            NamedNodeMap list = xmlChild.getAttributes();
            for (int i = 0; i < list.getLength(); i++) {
                Node attribute = list.item(i);

                // Every attribute is offered to Profile first; pt and controllerUid are handled
                // here as well.
                super.loadFromXmlNode(context, attribute, mainProfile);

                if ("pt".equals(attribute.getNodeName())) {
                    this.protocolType = attribute.getNodeValue();
                }

                if ("controllerUid".equals(attribute.getNodeName())) {
                    String uid = attribute.getNodeValue();
                    // The controller resolves only if the store's controllers are already loaded.
                    // An unknown uid leaves controller unchanged.
                    if(StringUtils.isNotBlank(uid) && null != store
                            && null != store.controllers && store.controllers.size() > 0) {
                        ControllerConfig item = (ControllerConfig) store.controllers.findByUid(uid);
                        if(item != null) {
                            this.controller = item;
                        }
                    }
                }
            }

            NodeList xmlChildren = xmlChild.getChildNodes();
            for (int i = 0; i < xmlChildren.getLength(); i++) {
                Node xmlItem = xmlChildren.item(i);
                if ("mapProperty".equals(xmlItem.getNodeName())) {
                    this.mapProperties.readXml(xmlItem);
                }

                if ("mapCommandTemp".equals(xmlItem.getNodeName())) {
                    this.commandTemplates.readXml(xmlItem);
                }

                if ("stringConverterSend".equals(xmlItem.getNodeName())) {
                    this.sendConverter.readXml(context, xmlItem, store);
                }
                if ("stringConverterResult".equals(xmlItem.getNodeName())) {
                    this.resultConverter.readXml(context, xmlItem, store);
                }
            }
        }

        if(this.hasUid()) {
            this.loaded = true;
        }
    }

	/* Формирует команду по шаблону и отправляет её через контроллер */
	public boolean sendCommand(String src, String templateName) {
		String command = buildCommand(templateName, false);
		if(command != null) {
			// With no controller the request is cleared while the method still returns true.
			// Otherwise the new request replaces the last in one step: SyncTask sends from its own
			// thread while the screen reads the request, which must not be null between the two.
			if(this.controller == null) {
				this.request = null;
			} else {
				// Any protocol other than "HTTP" is sent as an MQTT message.
				if("HTTP".equals(this.controller.protocol)) {
					this.request = new HttpRequest(src, this.uid, AppConfig.nextRequestId(), command, this.controller.uid);
				} else {
					this.request = new MqttMessage(src, this.uid, AppConfig.nextRequestId(), command, this.controller.uid);
				}
				this.controller.sendCommand(this.request);

				// Keeps the history at no more than 31 entries, dropping the oldest.
				if(this.requestHistory.size() > 30) {
					this.requestHistory.remove(0);
				}
				this.requestHistory.push(this.request);
			}
			return true;
		}
		return false;
	}

	/* Сохраняет полученный ответ в последнем запросе, создавая его при отсутствии */
	public void applyResponse(HomeFormEvent ev) {
		// When no request is pending, one is built from the event. The event must be an
		// HttpRequest or MqttMessage matching the controller protocol, or the cast fails. With
		// neither request nor controller, the response is dropped.
		if(this.request == null && this.controller != null) {
			if ("HTTP".equals(this.controller.protocol)) {
				this.request = new HttpRequest(((HttpRequest) ev));
			} else {
				this.request = new MqttMessage(((MqttMessage) ev).topic);
			}
		}

		if(this.request != null) {
			this.request.response = ev.response;
			this.request.error = ev.error;
			this.request.responseTime = DateUtils.now();
		}
	}

    /**
     * Возвращает текст для логов
     * @param margin - сдвиг текста в символах
     * @return - текст для логов
     */
    @Override
    public String describe(int margin) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.spaces(margin));
        sb.append("EvveLix {uid='");
        sb.append(uid).append('\'');
        sb.append(", brief ='");
        sb.append(brief).append('\'');
        sb.append(", name='");
        sb.append(name).append('\'');
        sb.append(", ");
        sb.append(super.describe(0));

        sb.append(", mapProperty: '");
        sb.append(mapProperties.toString());

        sb.append("', mapCommandTemp: '");
        sb.append(commandTemplates.toString());

        sb.append("', stringConverterSend: '");
        sb.append(sendConverter.toString());

        sb.append("', stringConverterResult: '");
        sb.append(resultConverter.toString());
        sb.append("'");

        sb.append('}');

        return sb.toString();
    }

    /**
     * Возвращает копию объекта
     * @return - копия объекта
     */
    public EvveLix copy() {
        // The controller is shared, not copied. uid is not passed on here. The clone starts with
        // no request and an empty history.
        EvveLix clone = new EvveLix(brief, name, controller, protocolType);
        clone.mapProperties = mapProperties.copy();
        clone.commandTemplates = commandTemplates.copy();
        clone.sendConverter = sendConverter.copy();
        clone.resultConverter = resultConverter.copy();

        return clone;
    }

}
