package valrito;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import valrito.util.MoaFactory;

/**
 * Answers every GET with either the plain text "pong" or an HTML status page.
 */
public class Valrito extends HttpServlet {
	
    /**
     * Used during deserialisation to verify that sender and receiver 
     * of a serialized object have loaded classes for the object that 
     * are compatible with respect to serialization.
     */    
    private static final long serialVersionUID = -1401482387282844781L;
	
    public Valrito() {
        super();
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) 
    		throws IOException, ServletException {
        String body = "";
        
        String path = req.getContextPath();
        String uri = req.getRequestURI();
        // Strips the context path, then keeps only the last path segment. Context "/valrito" with
        // URI "/valrito/a/ping" gives "/a/ping", then "ping". Any URI whose last segment is "ping"
        // therefore gets the pong reply.
        String addr = uri.substring(uri.indexOf(path)+path.length(), uri.length());
        addr = addr.substring(addr.lastIndexOf("/")+1,addr.length());
        OutputStream os = res.getOutputStream();
        
        if (addr.equals("ping")) {
            res.setContentType("text/plain");
            body = pong();
        }else{
	        res.setContentType("text/html");
	        body = hello();
        }
        // The body is written as UTF-8 bytes and the stream is closed after one write.
        os.write(body.getBytes("utf-8"));
        os.flush();
        os.close();
    }
    
    public String hello() {
        String res = "";
        res += "<html>\n<head>\t<title>Information</title></head>\n";
        res += "\t<body>\n\t\t<h1>Main Information</h1>\n";
        res += "\tVersion: "+Constants.VERSION+"<br>\n";
        // Queue size and count are read fresh on each request, so the page reflects the moment of
        // the call.
        res += "\tQueue: "+MoaFactory.getQueue().size()+"<br>\n";
        res += "\tThreads: "+MoaFactory.getQueue().getCount()+"<br>\n";
        res += "\n\t</body>\n</html>\n";
        return res;
    }
    
    public String getHTML(String title, String text) {
        String res = "";
        res += "<html>\n<head>\t<title>" + title + "</title></head>\n";
        res += "\t<body>\n\t\t<h1>" + title + "</h1>\n";
        res += text;
        res += "\n\t</body>\n</html>\n";
        return res;
    }
    
    public String pong() {
        return "pong";
    }
}
