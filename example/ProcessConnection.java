// Plays the host's part.
import java.util.HashMap;
import java.util.Map;

import org.talend.ipaas.rt.flow.token.box.processor.BoxConnectionProcessor;

public class ProcessConnection {

    public static void main(String[] args) {
        Map<String, String> params = new HashMap<String, String>();
        for (String arg : args) {
            params.put(arg.split("=", 2)[0], arg.split("=", 2)[1]);
        }
        System.out.println(new BoxConnectionProcessor().process(params));
    }
}
