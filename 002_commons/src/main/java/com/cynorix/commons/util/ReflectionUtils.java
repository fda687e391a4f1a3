package com.cynorix.commons.util;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionUtils {

	private static final DeltaLogger logger = new DeltaLogger(ReflectionUtils.class.getName());

	/**
	 * Methods that have already been looked up, kept for future use.
	 * Key = classInstance canonical name + methodName + parameter class names
	 * Value = the resolved Method object
	 */
	protected static HashMap<String,Method> methods = new HashMap<String,Method>();
	
	/**
	 * Class objects that have already been loaded, kept for future use.
	 * Key = trimmed class name
	 * Value = Class object built using Class.forName
	 */
	protected static HashMap<String,Class<?>> classObjects = new HashMap<String,Class<?>>();

    /**
     * 
     * getClassObject 
     * Gets a Class Object (possibly cached) from the classObjects
     * data container.  If it does not exist, it is created and placed in classObjects
     * dynamically for later use.
     * 
     * @param className <String>
     * @return <Class> 
     * @throws <ClassNotFoundException>
     * 
     */
	public static Class<?> getClassObject(String className) throws ClassNotFoundException{
		
		Class<?> implementingClassForName = null;
		// The cache is read without a lock, so two callers may both load the class; the second put
		// replaces an equal entry. A null name returns null.
		if(className != null && (implementingClassForName = classObjects.get(className.trim())) == null)
		{	
			implementingClassForName = Class.forName(className.trim());
			synchronized (classObjects) {
				classObjects.put(className.trim(), implementingClassForName);
			}	
		}
		return implementingClassForName;
	}

	/**
	 * getMethod
	 * <p>
	 *	
	 * 
	 * @param classInstance <Object> 
	 * @param methodName <String> This is case insensitive
	 * @return <Method> 
	 * @throws <NoSuchMethodException>
	 * 
	 */
	public static Method getMethod(Object classInstance,String methodName) throws NoSuchMethodException{

		// Lookup by name alone keys on class name plus method name with no parameter part, so it
		// shares a key with the parameterised lookup called with no arguments.
		Method method = methods.get(getMethodKey(classInstance, methodName));
		if(method == null){
			method = addMethod(classInstance, methodName);
		}
		return method;
	}
	
	/**
	 * addMethod
	 * <p>
	 * 
	 * @param classInstance <Object> 
	 * @param methodName <String>
	 * @return <Method> 
	 * @throws <NoSuchMethodException>
	 * 
	 */
	private static synchronized Method addMethod(Object classInstance, String methodName)
		throws NoSuchMethodException{
	
		Method method = null;
		// Checked again inside the lock because another thread may have added the entry after the
		// unlocked read.
		if((method = methods.get(getMethodKey(classInstance, methodName))) == null)
		{	
			method = generateMethod(classInstance, methodName);
			methods.put(getMethodKey(classInstance, methodName), method);
		}	
		return method;
	}
	
	/**
	 * Matches by name ignoring case and returns the first public method found, so overloads are
	 * chosen by getMethods order, not by parameters.
	 */
	private static Method generateMethod(Object classInstance, String methodName)
		throws NoSuchMethodException{
		
		try
		{
			Method[] methods = classInstance.getClass().getMethods();
			for(Method method:methods)
			{
				if(method.getName().equalsIgnoreCase(methodName.trim()))
					return method;
			}
			throw new NoSuchMethodException("No method found that matches supplied parameters: classInstance =" + classInstance.getClass().getCanonicalName() + ": methodName = " + methodName);
		}
		catch (NoSuchMethodException ex)
		{
			logger.log(DeltaLogger.FATAL, ex);
			throw ex;
		}
	}
	
	/**
	 * getMethod
	 * <p>
	 * 
	 * @param classInstance <Object> 
	 * @param methodName <String>
	 * @param methodParams <Object...> Class objects are used as is; any other object
	 * contributes its runtime class.
	 * 
	 * @return <Method> 
	 * @throws <NoSuchMethodException>
	 * 
	 */
	public static Method getMethod(Object classInstance, String methodName, Object... methodParams) throws NoSuchMethodException {

		// Parameter types are resolved as in generateMethod; a Class argument keys on its own
		// class name followed by the name of the class it names.
		Method method = methods.get(getMethodKey(classInstance, methodName,methodParams));
		if(method == null){
			method = addMethod(classInstance, methodName,methodParams);
		}
		return method;
	}
	
	/**
	 * addMethod
	 * 
	 * @param classInstance <Object> 
	 * @param methodName <String>
	 * @param methodParams <Object...> Class objects are used as is; any other object
	 * contributes its runtime class.
	 * 
	 * @return <Method> 
	 * @throws <NoSuchMethodException>
	 * 
	 */
	private static synchronized Method addMethod(Object classInstance, String methodName,Object... methodParams)
		throws NoSuchMethodException{
	
		
		Method method = null;
		if((method = methods.get(getMethodKey(classInstance, methodName, methodParams))) == null)
		{	
			method = generateMethod(classInstance,methodName, methodParams);
			methods.put(getMethodKey(classInstance, methodName, methodParams), method);
		}	
		return method;
	}
	
	private static final String getMethodKey(Object classInstance, String methodName){
	    return getMethodKey(classInstance, methodName,(Object[])null);
	}
	
	/**
	 * Key example: a Foo instance, "run", args ("a", 1) gives
	 * "pkg.Foorunjava.lang.Stringjava.lang.Integer". There is no separator, and null arguments add
	 * nothing, so different argument lists can share a key.
	 */
	private static final String getMethodKey(Object classInstance, String methodName,Object... methodParams){
	
		String key = classInstance.getClass().getCanonicalName();
	
		if(methodName != null)
			key += methodName;
		
		key += getMethodParamsKey(methodParams);
		
		return key;
	}
	
	private static final String getMethodParamsKey(Object... methodParams){
	
		String key = "";
		if(methodParams != null)
		{	
			for(int iMethodParmCnt = 0; iMethodParmCnt < methodParams.length; iMethodParmCnt++)
			{
				Object requestObject = methodParams[iMethodParmCnt];

				//Null sensitive
				if(requestObject instanceof Class)
					key += requestObject.getClass().getName() + ((Class<?>) requestObject).getName();
				else if(requestObject != null)
					key += requestObject.getClass().getName();
			}
		}

		return key;
	}
	
	private static Method generateMethod(Object classInstance, String methodName,Object... methodParams)
		throws NoSuchMethodException{
		
		Method method = null;
		try
		{
			Class<?>[] classes = null;
			if(methodParams != null && methodParams.length > 0)
			{
				classes = new Class<?>[methodParams.length];
				for(int iMethodParmCnt = 0; iMethodParmCnt < methodParams.length; iMethodParmCnt++)
				{
					Object requestObject = methodParams[iMethodParmCnt];
					// An argument that is itself a Class names the parameter type directly; any
					// other object gives its runtime class, so a primitive parameter never matches
					// a boxed value here.
					if(requestObject instanceof Class)
						classes[iMethodParmCnt] = ((Class<?>) requestObject);
					else
						classes[iMethodParmCnt] = requestObject.getClass();
				}
			}
			// getMethod needs exact declared types; a subclass argument does not match a
			// superclass parameter.
			method = classInstance.getClass().getMethod(methodName, classes);
		}
		catch (NoSuchMethodException ex)
		{
			logger.log(DeltaLogger.FATAL, "No method found that matches supplied parameters: classInstance ="
					+ classInstance.getClass().getCanonicalName()
					+ ": methodName = "
					+ methodName + ": Params = " + getMethodParamsKey(methodParams));
			throw ex;
		}
		
		if(method == null)
		{		
			String errorString = "No method found that matches supplied parameters: classInstance =" 
				+ classInstance.getClass().getCanonicalName() 
				+ ": methodName = " 
				+ methodName + ": Params = " + getMethodParamsKey(methodParams);
    		logger.log(DeltaLogger.FATAL, errorString);
			throw new NoSuchMethodException(errorString);
		}
		
		return method;
	}
	
	/**
	 * Lookup with no method name: any public method whose parameters accept the arguments, keyed
	 * without a name part.
	 */
	public static Method getMethod(Object classInstance, Object... methodParams) throws NoSuchMethodException {

		Method method = methods.get(getMethodKey(classInstance, null,methodParams));
		if(method == null){
			method = addMethod(classInstance, methodParams);
		}
		return method;
	}
	
	/**
	 * addMethod 
	 * 
	 * Synchronized so that the methods cache is only
	 * modified by one caller at a time.
	 * 
	 * @param classInstance <Object> 
	 * @param methodParams <Object...>
	 * 
	 * @return <Method>
	 * @throws <NoSuchMethodException>
	 * 
	 */
	private static synchronized Method addMethod(Object classInstance,Object... methodParams)
		throws NoSuchMethodException{
	
		Method method = null;
		if((method = methods.get(getMethodKey(classInstance, null, methodParams))) == null)
		{	
			method = generateMethod(classInstance, methodParams);
			methods.put(getMethodKey(classInstance, null, methodParams), method);
		}	
		return method;
	}
	
	/**
	 * generateMethod 
	 * 
	 * Looks through the complete public method list of the class of classInstance
	 * for a method whose parameter types accept the passed in arguments.  A declared
	 * parameter type may be a superclass of the argument's actual class and the
	 * method still matches.
	 * 
	 * @param classInstance <Object>
	 * @param methodParams <Object...>
	 * 
	 * @return <Method>
	 * @throws <NoSuchMethodException>
	 * 
	 */
	private static Method generateMethod( Object classInstance,Object... methodParams)
			throws NoSuchMethodException{
			
		Method[] methods = classInstance.getClass().getMethods();
		if(methods != null && methods.length > 0)
		{	
			for(Method method:methods)
			{
				// A method matches only when its parameter count equals the argument count and is
				// above zero, so no-argument methods never match.
				Class<?>[] parameterTypes = method.getParameterTypes();
				boolean match = false;
				if(parameterTypes != null && parameterTypes.length > 0
					&& parameterTypes.length == methodParams.length)
				{
					for(int iParmCnt = 0; iParmCnt < methodParams.length; iParmCnt++)
					{
						Object requestObject = methodParams[iParmCnt];
						Class<?> parameterType = parameterTypes[iParmCnt];
						try
						{
							// A declared Object parameter stops the check at this position without
							// setting match, so a method with an Object parameter never matches.
							if(parameterType.equals(Object.class))
								break;
							// asSubclass throws ClassCastException when the argument is not
							// assignable to the parameter; a null argument throws
							// NullPointerException instead, which escapes.
							requestObject.getClass().asSubclass(parameterType);
						}
						catch (ClassCastException clsCastEx)
						{
							break;
						}
						// match is set only after the last position passes.
						if((iParmCnt + 1) == parameterTypes.length){
							match = true;
						}
					}
				}
				if(match)
					return method;
			}
		}
		
		logger.log(DeltaLogger.FATAL, "No method found that matches supplied parameters: classInstance =" + classInstance.getClass().getCanonicalName()
			 + ": Params = " + getMethodParamsKey(methodParams));
		throw new NoSuchMethodException("No method found that matches supplied parameters");
	}
		
}
