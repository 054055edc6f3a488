package com.platform.LSF.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 *  Login module which will verify user identity by invoking
 *  LSF ID "eauth" command.
 */
public class EauthLogin implements LoginModule {
    
    private boolean     m_debug = false;
    private Subject     m_subject = null;
    
    // Eauth-based credentials, the same for all EauthLogin instances
    private static EauthCredentials    s_credentials = null;
    private static String              s_localHostName = getLocalHostName();          

    /**
     *  Return the binary name for user authentication
     */
    private String getEauthBinaryName() {
        return "eauth";
    }
   
    /**
     *  Extract ID (uid or gid) from the output of "id" command
     *  
     *  @param parser   Provides data to parse
     *  @param idname   One of the strings "uid" or "gid" to identify 
     *                  what to extract
     *  @return         Parsed ID, -1 otherwise
     */
    private int extractID(StreamTokenizer parser, String idname) throws IOException {
        // Skips tokens until a word equal to idname, then expects '=' and a word, for example
        // "uid=500" gives 500. It returns -1 on any other layout or when the text ends first.
        int val;
        while ((val = parser.nextToken()) != StreamTokenizer.TT_EOF) {
            if ((val == StreamTokenizer.TT_WORD) && parser.sval.equals(idname)) {
                // next token should be '='
                if (parser.nextToken() != '=') return -1;  // Bad format
                
                // next token should be WORD with ID
                parser.nextToken();
                if (parser.ttype != StreamTokenizer.TT_WORD) return -1;
                
                // Throws NumberFormatException when the token after '=' is not a plain integer.
                return Integer.parseInt(parser.sval);
            }
        }        
        return -1;  // ID not found
    }
    
    /**
     *  Extract UID from the output of "id" command
     *  
     *  @param parser   Provides data to parse
     *  @return         Parsed UID, -1 otherwise
     */
    private int extractUID(StreamTokenizer parser) throws IOException {
        return extractID(parser, "uid");
    }

    /**
     *  Extract GID from the output of "id" command
     *  
     *  @param parser   Provides data to parse
     *  @return         Parsed GID, -1 otherwise
     */
    private int extractGID(StreamTokenizer parser) throws IOException {
        return extractID(parser, "gid");
    }
    
    /**
     *  Return current user as principal
     *  
     *  @return             LSFUser instance
     *  @exception          FailedLoginException in case of failure
     */
    private Principal getPrincipal() throws FailedLoginException {
        String userName = System.getProperty("user.name");
        
        if (userName == null) {
            throw new FailedLoginException("Cannot detect current user name");
        }
        
        String domain = getDomainName();
        
        // Local users get '.' as their domain name
        if ((domain != null) && domain.equalsIgnoreCase(s_localHostName))
            domain = ".";     

        // uid and gid come from the output of the "id" command, -1 where it cannot be run
        int uid = -1, gid = -1;
        try {
            StreamTokenizer parser = new StreamTokenizer(new InputStreamReader(
                    Runtime.getRuntime().exec("id").getInputStream())); //$NON-NLS-1$
            // Numbers come as words, so "uid=500" gives the word "500"
            parser.ordinaryChars('0', '9');
            parser.wordChars('0', '9');
            uid = extractUID(parser);
            gid = extractGID(parser);
        } catch (IOException e) {
            // No "id" command, for example on Windows
        }
        return new LSFUser(userName, uid, gid, domain);
    }
    
    /**
     *  Get Windows domain name of the current user using NTSystem LoginModule
     * 
     *  @return     Domain name or null in case of error (or if OS is not Windows)
     *  
     */
    private String getDomainName() {
        try {
            // Get NTSystem LoginModule class and create its instance 
            Class ntSystemClass = Class.forName("com.sun.security.auth.module.NTSystem"); //$NON-NLS-1$
            Object ntSystem = ntSystemClass.newInstance();
            
            Method getDomain = ntSystemClass.getMethod("getDomain", null); //$NON-NLS-1$
            return (String) getDomain.invoke(ntSystem, null);
        } catch (Throwable e) {
            // UnsatisfiedLinkError where NTSystem has no native part
            return null;
        }        
    }
    
    /**
     * Returns the first dot-separated label of the canonical host name, for example "host" from
     * "host.example.org". Returns null when the host cannot be resolved or the name has no label.
     */
    private static String getLocalHostName() {
        String name = null;
        InetAddress localHost = null;

        try {
            localHost = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return null;
        }

        if (localHost == null) {
            return null;
        } else {
            name = localHost.getCanonicalHostName();
        }

        StringTokenizer st = new StringTokenizer(name, ".");
        if (st.hasMoreTokens()) {
            name = st.nextToken();
        } else {
            return null;
        }

        return name;
    }
    
    /**
     * The result is cached in a static field, so the eauth process runs at most once per class
     * loader while the cache is set. The cache is guarded by the class, shared by all instances.
     */
    private synchronized Object getCredentials() throws FailedLoginException {
        synchronized (EauthLogin.class) {
            // First, check if we have previously obtained credentials 
            if (s_credentials != null) return s_credentials;
            
            String envDir = System.getProperty("JS_ENVDIR");
            if (envDir == null || envDir.equals("")) 
                throw new FailedLoginException("JS_ENVDIR not set");
                
            String serverDir = System.getProperty("JS_SERVERDIR");
            if (serverDir == null) {
                if (m_debug) System.out.println("Failed to get JS_SERVERDIR");
                throw (new FailedLoginException("JS_SERVERDIR not set"));
            }
            // The command is the eauth binary in JS_SERVERDIR, run with "-c" and a host argument.
            String cmd[] = new String[3];
            cmd[0] = serverDir + System.getProperty("file.separator") + 
                        getEauthBinaryName();
            cmd[1] = "-c";
            cmd[2] = s_localHostName;
            
            // Set up environment
            String env[] = new String[5];
            env[0] = "LSF_ENVDIR=" + envDir;
            env[1] = "LSF_EAUTH_CLIENT=user";
            env[2] = "LSF_EAUTH_SERVER=jfd";
            env[3] = "LSF_SERVERDIR=" + serverDir;
            env[4] = "LSF_CONFDIR=dummy"; //$NON-NLS-1$
            
            // Make sure lsf.conf file exists
            String fname = envDir+System.getProperty("file.separator")+"lsf.conf"; //$NON-NLS-1$ //$NON-NLS-2$
            if (m_debug) System.out.println("getCredentials: "+fname); //$NON-NLS-1$
            try {
                File lsfConf = new File(fname);
                if (!lsfConf.exists()) { // Only create if it does not exist
                    if (lsfConf.createNewFile()) {
                        // Delete the created file on exit
                        lsfConf.deleteOnExit();
                    } 
                }
            } catch (Exception e) {
                if (m_debug) e.printStackTrace();
                throw (new FailedLoginException("Error with file "+fname)); //$NON-NLS-1$
            }
            
            if (m_debug) System.out.println("eauth path: " + cmd[0]); //$NON-NLS-1$
            try {
                Process eauthProc = Runtime.getRuntime().exec(cmd, env);
                InputStream eauthIs = eauthProc.getInputStream();
                int     b;
                byte    buf[] = new byte[1024];
                int     n = 0;
                
                // All of standard output is read until the stream ends, one byte per read call.
                while ((b = eauthIs.read()) != -1) {
                    buf[n++] = (byte)b;
                }
                
                // Make sure eauth has finished
                eauthProc.waitFor(); 
                
                byte temp[] = new byte[n];
                
                // Copies exactly n bytes, so the stored credential has no trailing zero bytes from
                // the buffer.
                for (int i=0; i < n; temp[i]=buf[i++]);
  
                if (m_debug) {
                    System.out.println("Read "+n+" bytes from eauth "); //$NON-NLS-1$
                    System.out.println("Exit code from eauth: "+eauthProc.exitValue()); //$NON-NLS-1$
                }
                // An error status means eauth gave no credentials, so none are stored
                if (eauthProc.exitValue() != 0) throw new FailedLoginException("Error invoking eauth");
                
                s_credentials = new EauthCredentials(temp);
                return s_credentials;
                
            } catch (Exception e) {
                throw new FailedLoginException("Error invoking eauth");                
            }
        }
    }
    
    public void initialize(Subject subject, CallbackHandler callbackHandler, 
            Map sharedState, Map options) {
        
        // Any value other than a case-insensitive "true" turns debug off.
        if (options.containsKey("debug")) {
            m_debug = Boolean.parseBoolean((String)options.get("debug"));
        }
        if (m_debug) System.out.println("initialize invoked"); //$NON-NLS-1$
        m_subject = subject;

        if (m_debug) {
            Set principals = m_subject.getPrincipals();
            Iterator it = principals.iterator();

            while (it.hasNext()) {
                Principal p = (Principal)it.next();
                System.out.println("Name: " + p.getName());             //$NON-NLS-1$
            }
        }
    }

    /**
     * Adds the principal first. If getting credentials then throws, the principal stays in the
     * subject.
     */
    public synchronized boolean login() throws LoginException {
        if (m_debug) System.out.println("login invoked");              //$NON-NLS-1$
        
        Set principals = m_subject.getPrincipals();
        principals.add(getPrincipal());
        
        Set publicCred = m_subject.getPublicCredentials();
        
        // Do not use EAUTH in demo mode
        if (isDemoMode()) {
            synchronized (EauthLogin.class) {
                s_credentials = new EauthCredentials("dummy".getBytes());
                publicCred.add(s_credentials);
            }
        } else {
            publicCred.add(getCredentials());            
        }

        if (m_debug) {
            Iterator it = principals.iterator();

            while (it.hasNext()) {
                Principal p = (Principal)it.next();
                System.out.println("Name: " + p.getName()); //$NON-NLS-1$
            }
        }
        return true;
    }
    
    /**
     * Reads JS_DEMO from js.conf in JS_ENVDIR, falling back to <separator>etc when the property is
     * unset. A missing file, unreadable file or absent key all mean non-demo mode.
     */
    private boolean isDemoMode() {
        String envDir = System.getProperty("JS_ENVDIR");
        if (envDir == null) { 
            envDir = System.getProperty("file.separator") + "etc";
        }
        String fname = envDir + System.getProperty("file.separator") + "js.conf";
        
        try {
            FileInputStream fis = new FileInputStream(fname);
            Properties      props = new Properties();
            props.load(fis);
            fis.close();
            String demo = props.getProperty("JS_DEMO", "false");
            // Only a case-insensitive "true" gives true, and any other text gives false.
            return Boolean.parseBoolean(demo);
            
        } catch (Exception e) {
            // Treat file IO errors as non-demo mode
            return false;
        }
    }

    /**
     * Commit, abort and logout do not change the subject. The principal and credential added in
     * login are never removed here.
     */
    public boolean commit() throws LoginException {
        if (m_debug) System.out.println("commit invoked");             //$NON-NLS-1$
        return true;
    }
    
    public boolean abort() throws LoginException {
        if (m_debug) System.out.println("abort invoked");              //$NON-NLS-1$
        return true;
    }
    
    public boolean logout() throws LoginException {
        if (m_debug) System.out.println("logout invoked");             //$NON-NLS-1$
        return true;
    }
}
