// Plays the host's part.
import java.util.HashMap;
import java.util.Map;

import org.talend.ipaas.rt.flow.token.box.processor.BoxConnectionProcessor;

public class ProcessConnection {

    public static void main(String[] args) {
        Map<String, String> params = new HashMap<String, String>();
        for (String arg : args) {
            // Splits at the first '=' only, so "k=a=b" maps k to "a=b"; an argument with no '='
            // makes pair[1] throw.
            String[] pair = arg.split("=", 2);
            params.put(pair[0], pair[1]);
        }
        System.out.println(new BoxConnectionProcessor().process(params));
    }
}
