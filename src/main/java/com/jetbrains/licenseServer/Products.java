/*
 * Holds fixed UUID constants, one per product identifier. availableProducts builds a map from each
 * declared field name to its value by reflection, and getProductUUID looks a name up in that map.
 */
package com.jetbrains.licenseServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Products {

  /**
   * availableProducts reads every declared field with get(null) and casts it to UUID, so each
   * field here must be a static UUID.
   */
  public static UUID IDEA = UUID.fromString("49c202d4-ac56-452b-bb84-735056242fb3");

  public static UUID RESHARPER = UUID.fromString("5931f436-2506-415e-a0a9-27f50d7f62bf");
  public static UUID RESHARPER_CPP = UUID.fromString("39365442-7F02-4765-AB93-770C04F400B7");
  public static UUID DOTTRACE = UUID.fromString("fdf9f05f-d8fe-44b1-9721-4455e35ea49f");
  public static UUID DOTMEMORY = UUID.fromString("DD8D40C7-866B-4204-9D56-9E620CD76A4D");
  public static UUID DOTCOVER = UUID.fromString("59BB7CF0-D203-4E54-9A5F-04FBB1AEBCD4");

  public static UUID RUBYMINE = UUID.fromString("b27b2de6-cc3c-4e75-a0a6-d3aead9c2d8b");
  public static UUID WEBSTORM = UUID.fromString("342e66b2-956c-4384-81da-f50365b990e9");
  public static UUID PHPSTORM = UUID.fromString("0d85f2cc-b84f-44c7-b319-93997d080ac9");
  public static UUID PYCHARM = UUID.fromString("e8d15448-eecd-440e-bbe9-1e5f754d781b");
  public static UUID APPCODE = UUID.fromString("8a00c148-759c-4289-80ae-63fe83cb14f9");
  public static UUID DBIDE = UUID.fromString("94ed896e-599e-4e2c-8724-204935e593ff");
  public static UUID CLION= UUID.fromString("cfc7082d-ae43-4978-a2a2-46feb1679405");

  /**
   * pid must match a field name exactly, including case, and unknown names return null. The whole
   * map is rebuilt on every call.
   */
  public static UUID getProductUUID(String pid) {
    return availableProducts().get(pid);
  }

  public static Map<String, UUID> availableProducts() {
  	Map<String, UUID> result = new HashMap<String, UUID>();
    try {
      // getDeclaredFields includes non-public fields. An instance field would make get(null)
      // throw, and a non-UUID static field would fail the cast.
      for(Field field : Products.class.getDeclaredFields()) {
        result.put(field.getName(), (UUID) field.get(null));
      }
    } catch (IllegalAccessException e) {
      // IllegalAccessException is checked, so it is wrapped in an unchecked exception to keep the
      // method signature free of it.
      throw new RuntimeException(e);
    }
    return result;
  }

  /**
   * Prints one random UUID and takes no part in the lookup methods.
   */
  public static void main(String[] args) {
    final UUID uuid = UUID.randomUUID();
    System.out.println("uuid = " + uuid.toString());
  }
}
