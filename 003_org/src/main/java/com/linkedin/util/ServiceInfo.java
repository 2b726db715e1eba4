package com.linkedin.util;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.version.VersionNumber;

/**
 *
 * ServiceInfo is a POJO that captures information of a specific service instance. In particular it uses the
 * environment, service name, service version, service machine a (unique) instance identifier to specify the service instance.
 *
 *
 */
public class ServiceInfo
{
  private static final String DELIMITER = "/";
  private static final String CONTAINER_NAME_PROPERTY = "com.linkedin.container.name";

  private static final String APP_NAME_PROPERTY = "com.linkedin.app.name";

  private final String _environment;
  private final String _containerName;
  private final String _serviceName;
  private final VersionNumber _versionNumber;
  private final String _machineName;
  private final String _instanceID;

  /**
   * Parses the serialized form of the service info.
   *
   * @param serviceInfo The serialized form of the service info
   * @return The service info
   */
  public static ServiceInfo parse(String serviceInfo)
  {
    // split drops trailing empty tokens, so a string ending in an empty field yields one token
    // fewer. It is then read with the five-part layout or rejected.
    String[] tokens = serviceInfo.split(DELIMITER);
    if(tokens.length == 5)
    {
      // The five-part form is environment/service/version/machine/instance, the same layout
      // toString writes, and the container name becomes "unknown".
      return new ServiceInfo(tokens[0], "unknown", tokens[1], tokens[2], tokens[3], tokens[4]);
    }
    else
    {
      if(tokens.length != 6)
      {
        // Any count other than five or six fails, including a field that itself contains the
        // delimiter.
        throw new RuntimeException("Illformed service info string (e/c/s/v/m/i): " + serviceInfo);
      }
    }

    return new ServiceInfo(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], tokens[5]);
  }

  /**
   * Read each time a Config is created, so property changes made later reach only Configs created
   * afterwards.
   */
  private static String determineContainerName()
  {
    // Prefer the container name property, falling back to the app name property, then to an empty name.
    return System.getProperty(CONTAINER_NAME_PROPERTY, System.getProperty(APP_NAME_PROPERTY, ""));
  }

  public static class Config
  {
    private String _environment;
    private String _containerName = determineContainerName();
    private String _serviceName;
    private String _versionNumber;
    private String _machineName;
    private String _instanceID;


    public Config()
    {
    }

    public String getEnvironment()
    {
      return ConfigHelper.getRequired(_environment);
    }
    public void setEnvironment(String environment)
    {
      _environment = environment;
    }

    public String getContainerName()
    {
      return ConfigHelper.getRequired(_containerName);
    }
    public void setContainerName(String containerName)
    {
      _containerName = containerName;
    }

    public String getServiceName()
    {
      return ConfigHelper.getRequired(_serviceName);
    }
    public void setServiceName(String serviceName)
    {
      _serviceName = serviceName;
    }

    public String getVersionNumber()
    {
      return ConfigHelper.getRequired(_versionNumber);
    }
    public void setVersionNumber(String versionNumber)
    {
      _versionNumber = versionNumber;
    }

    public String getMachineName()
    {
      return ConfigHelper.getRequired(_machineName);
    }
    public void setMachineName(String machineName)
    {
      _machineName = machineName;
    }

    public String getInstanceID()
    {
      return ConfigHelper.getRequired(_instanceID);
    }
    public void setInstanceID(String instanceID)
    {
      _instanceID = instanceID;
    }
  }

  public ServiceInfo(Config config)
  {
    this(config.getEnvironment(),
         config.getContainerName(),
         config.getServiceName(),
         config.getVersionNumber(),
         config.getMachineName(),
         config.getInstanceID());
  }

  /**
   * Creates a new service info
   *
   * @param environment The environment
   * @param containerName The container name the service instance runs in
   * @param serviceName The service name for the instance
   * @param versionNumber The versionNumber of the instance
   * @param machineName The name of the machine running the instance
   * @param instanceID The instance ID
   */
  public ServiceInfo(String environment,
                     String containerName,
                     String serviceName,
                     String versionNumber,
                     String machineName,
                     String instanceID)
  {
    // The version string is parsed once here rather than on each getter call.
    this(environment,
         containerName,
         serviceName,
         VersionNumber.parse(versionNumber),
         machineName,
         instanceID);
  }

  /**
   * Creates a new service info
   *
   * @param environment The environment
   * @param containerName The container name the service instance runs in
   * @param serviceName The service name for the instance
   * @param versionNumber The versionNumber of the instance
   * @param machineName The name of the machine running the instance
   * @param instanceID The instance ID
   */
  public ServiceInfo(String environment,
                     String containerName,
                     String serviceName,
                     VersionNumber versionNumber,
                     String machineName,
                     String instanceID)
  {
    _environment = environment;
    _containerName = containerName;
    _serviceName = serviceName;
    _versionNumber = versionNumber;
    _machineName = machineName;
    _instanceID = instanceID;
  }

  /**
   * @return The environment in which the service instance lives (e.g. "production" or "stabilization")
   */
  public String getEnvironment()
  {
    return _environment;
  }

  /**
   * @return The container name in which the service instance lives (e.g. "jetty")
   */
  public String getContainerName()
  {
    return _containerName;
  }

  /**
   * @return The service name
   */
  public String getServiceName()
  {
    return _serviceName;
  }

  /**
   * @return The version number of the service instance
   */
  public VersionNumber getVersionNumber()
  {
    return _versionNumber;
  }

  /**
   * @return The machine name running the service instance
   */
  public String getMachineName()
  {
    return _machineName;
  }

  /**
   * @return The instance identifier unique within the service name, version number and machine name
   */
  public String getInstanceID()
  {
    return _instanceID;
  }

  /**
   * Returns the serialized form of the object that is server specific.
   */
  @Override
  public String toString()
  {
    // Omits the container name. Parsing this string gives a ServiceInfo with container "unknown",
    // which equals the original only if its container was "unknown".
    return _environment + DELIMITER + _serviceName + DELIMITER + _versionNumber + DELIMITER + _machineName + DELIMITER + _instanceID;
  }

  @Override
  public int hashCode()
  {
    // Sums the hashes of the same six fields equals compares, which keeps the two consistent.
    // Every field must be non-null here and in equals.
    return _environment.hashCode() + _containerName.hashCode() + _serviceName.hashCode() + _versionNumber.hashCode() + _machineName.hashCode() + _instanceID.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if(obj instanceof ServiceInfo)
    {
      ServiceInfo info = (ServiceInfo)obj;

      // Compares all six fields, including the container name that toString leaves out.
      return info.getEnvironment().equals(_environment) &&
             info.getContainerName().equals(_containerName) &&
             info.getServiceName().equals(_serviceName) &&
             info.getVersionNumber().equals(_versionNumber) &&
             info.getMachineName().equals(_machineName) &&
             info.getInstanceID().equals(_instanceID);
    }

    return false;
  }
}
