/*
 * Builds a preferences form for the transaction log limit, the default dispatch strategy,
 * conditional-match property expansion, import and record filtering and a date format, and moves
 * values between that form and a Settings store. getForm builds the Swing form once, seeding its
 * check boxes from the application-wide settings. setFormValues then overwrites the fields from a
 * given Settings via getValues, and getFormValues reads them back through storeValues. Form fields
 * are keyed by caption text and settings by class-name-prefixed keys, so getValues and storeValues
 * are two mapping tables that must stay in step. A date-format system property with a valid
 * SimpleDateFormat pattern takes precedence over the stored format and locks the date field.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.ListStyleForm;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance holds only its title, group and lazily built form; every preference value lives in a
 * Settings object passed in or in the application-wide settings.
 */
public class VirtTransactionLogPrefs implements GroupedPreferences
{
   /**
    * Used only to warn when the date-format system property cannot be parsed as a pattern.
    */
   private static final Logger log = LoggerFactory.getLogger( VirtTransactionLogPrefs.class );

   /**
    * Fallback when LIMIT has no stored value, so the logs-to-keep field then shows "25".
    */
   public static final long DEFAULT_LIMIT = 25;
   /**
    * The *_PROPERTY names are bare suffixes that the settings keys below prefix with the class's
    * simple name and "@". DEFAULT_RESPONSE_PER_SIGNATURE_PROPERTY is also read directly as a
    * system property name.
    */
   public static final String DEFAULT_RESPONSE_PER_SIGNATURE_PROPERTY = "defaultResponsePerSignatureEnabled";
   public static final String DEFAULT_DISPATCH_STRATEGY_PROPERTY = "defaultDispatchStrategy";
   /**
    * Read as a system property name; its value overrides the stored date format when it is a valid
    * SimpleDateFormat pattern.
    */
   public static final String MAGIC_DATE_FORMAT_STRATEGY = "magicDatesFormat";
   public static final String IGNORE_HEADERS_PROPERTY = "IgnoreHeadersEnabled";
   public static final String IGNORE_NULL_PARAMETERS_PROPERTY = "IgnoreNullParametersEnabled";
   public static final String IGNORE_EMPTY_OBJECTS_PROPERTY = "IgnoreEmptyObjectsEnabled";
   public static final String IGNORE_EMPTY_ARRAYS_PROPERTY = "IgnoreEmptyArraysEnabled";
   public static final String IGNORE_EMPTY_STRINGS_PROPERTY = "IgnoreEmptyStringsEnabled";
   public static final String ENABLE_MAGIC_DATES_PROPERTY_EXPANSION = "conditionalMatchDatesPropertyExpansionEnabled";

   public static final String ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_PROPERTY = "BooleanValuesForPropertyExpansionEnabled";
   public static final String ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_PROPERTY = "EmptyStringsForPropertyExpansionEnabled";
   public static final String AUTO_CONVERT_BOOLEANS_AND_NUMBERS_PROPERTY = "AutoConvertBooleansAndNumbersEnabled";
   public static final String ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_PROPERTY = "NumericValuesForPropertyExpansionEnabled";

   /**
    * Settings keys take the form "<simple class name>@<suffix>", e.g. LIMIT is
    * "VirtTransactionLogPrefs@totalLimit". Renaming the class therefore changes every key and
    * leaves previously stored values unread.
    */
   public static final String LIMIT = VirtTransactionLogPrefs.class.getSimpleName() + "@" + "totalLimit";
   public static final String CONDITIONAL_MATCH_PROPERTY_EXPANSION =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + "conditionalMatchPropertyExpansionEnabled";
   public static final String DEFAULT_RESPONSE_PER_SIGNATURE =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + DEFAULT_RESPONSE_PER_SIGNATURE_PROPERTY;
   public static final String DEFAULT_DISPATCH_STRATEGY =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + DEFAULT_DISPATCH_STRATEGY_PROPERTY;
   public static final String CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + ENABLE_MAGIC_DATES_PROPERTY_EXPANSION;

   public static final String DATE_FORMAT = VirtTransactionLogPrefs.class.getSimpleName() + "@"
         + "dateFormat";

   public static final String IGNORE_HEADERS =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + IGNORE_HEADERS_PROPERTY;
   public static final String IGNORE_NULL_PARAMETERS =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + IGNORE_NULL_PARAMETERS_PROPERTY;
   public static final String IGNORE_EMPTY_OBJECTS =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + IGNORE_EMPTY_OBJECTS_PROPERTY;
   public static final String IGNORE_EMPTY_ARRAYS =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + IGNORE_EMPTY_ARRAYS_PROPERTY;
   public static final String IGNORE_EMPTY_STRINGS =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + IGNORE_EMPTY_STRINGS_PROPERTY;
   public static final String ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_PROPERTY;
   public static final String ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_PROPERTY;
   public static final String ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_PROPERTY;
   public static final String AUTO_CONVERT_BOOLEANS_AND_NUMBERS =
         VirtTransactionLogPrefs.class.getSimpleName() + "@" + AUTO_CONVERT_BOOLEANS_AND_NUMBERS_PROPERTY;

   /**
    * Both the caption and the form key of the date-format text field, so storeValues and getValues
    * depend on this exact text.
    */
   public static final String ENABLE_DATE_FORMAT = "Date format";
   public static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";

   /**
    * Evaluates to "Default date format is: dd-MM-yyyy".
    */
   private static final String DEFAULT_DATE_FORMAT_TOOLTIP = String.format( "Default date format is: %s", DEFAULT_DATE_FORMAT );
   private static final String DEFAULT_DISPATCH_STRATEGY_LABEL = "Default dispatch strategy";
   private static final String FIELD_LOGS_TO_KEEP = "Transaction logs to keep";
   private static final String CONDITIONAL_MATCH = "Conditional Match";
   private static final String PROPERTY_EXPANSION = "Property expansion";
   private static final String PROPERTY_EXPANSION_FORMAT_LABEL = "Property expansion";

   private static final String DATES_PROPERTY_EXPANSION = "Dates property expansion";

   private static final String DEFAULT_RESPONSE_PER_SIGNATURE_LABEL = "Default response per signature";
   private static final String ENABLE_CONDITIONAL_MATCH_PROPERTY_EXPANSION = "Enable conditional match property expansion";
   private static final String ENABLE_DATES_PROPERTY_EXPANSION = "Enable conditional match dates property expansion";
   private static final String ENABLE_DEFAULT_RESPONSE_PER_SIGNATURE = "Enable default response per signature";
   private static final String MAGIC_DATES_FORMAT_FROM_VM_OPTIONS = "Using format provided in virtual machine options";
   private static final String IMPORT_SETTINGS_LABEL = "Import Settings";
   private static final String IMPORT_SETTINGS_DESCRIPTION_LABEL = "These settings configure signature validation and matching on import from file or record from traffic.";
   /**
    * For each import and property-expansion check box, the *_DESCRIPTION string is the first
    * argument to appendCheckBox and the key that storeValues and getValues use, while the *_LABEL
    * is the other text. Editing a description changes that key in all three places.
    */
   private static final String IGNORE_HEADERS_DESCRIPTION = "Headers are not imported as a part of signature on import and record";
   private static final String IGNORE_HEADERS_LABEL = "Ignore headers";
   private static final String IGNORE_NULL_PARAMETERS_DESCRIPTION = "Parameters with null value are ignored on import and record";
   private static final String IGNORE_NULL_PARAMETERS_LABEL = "Ignore null parameters";
   private static final String IGNORE_EMPTY_OBJECTS_DESCRIPTION = "Parameters with value of empty object({ }) are ignored on import and record";
   private static final String IGNORE_EMPTY_OBJECTS_LABEL = "Ignore empty objects";
   private static final String IGNORE_EMPTY_ARRAYS_DESCRIPTION = "Parameters with value of empty array([ ]) are ignored on import and record";
   private static final String IGNORE_EMPTY_ARRAYS_LABEL = "Ignore empty arrays";
   private static final String IGNORE_EMPTY_STRINGS_DESCRIPTION = "Parameters with value of empty string(\"\") are ignored on import and record";
   private static final String IGNORE_EMPTY_STRINGS_LABEL = "Ignore empty strings";
   private static final String ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_LABEL = "Enable boolean values";
   private static final String ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION = "Enable boolean values for property expansion";
   private static final String ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_LABEL = "Enable empty strings";
   private static final String ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_DESCRIPTION = "Enable empty strings for property expansion";
   private static final String ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_LABEL = "Enable numeric values";
   private static final String ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION = "Enable numeric values for property expansion";

   private final String title;
   private String group;
   /**
    * Created on the first getForm call and reused afterwards, so later calls return the same
    * component with whatever values it currently holds.
    */
   private SimpleForm virtTransactionPreferencesForm;

   /**
    * Title and group are only stored here and handed back unchanged by getTitle and getGroup.
    */
   public VirtTransactionLogPrefs( String title, String group )
   {
      this.title = title;
      this.group = group;
   }

   @Override
   public SimpleForm getForm()
   {
      // The whole layout below runs once per instance; later calls skip straight to the return.
      if( virtTransactionPreferencesForm == null )
      {
         virtTransactionPreferencesForm = new ListStyleForm();

         virtTransactionPreferencesForm.addSpace();
         virtTransactionPreferencesForm
               .append( new JLabel( "Storing many Transaction Logs may consume a lot of memory, keep this as low as possible" ) );
         virtTransactionPreferencesForm
               .append( new JLabel( "When this limit is reached, the oldest logs will be deleted" ) );
         virtTransactionPreferencesForm.addSpace();

         // Starts empty; the limit appears only after setFormValues fills it from getValues.
         virtTransactionPreferencesForm.appendTextField( FIELD_LOGS_TO_KEEP, "" );
         // Offers the display names of all dispatch styles and preselects the one stored under
         // DEFAULT_DISPATCH_STRATEGY, or SEQUENCE when none is stored. The stored string is turned
         // into the enum with forString and passed through format, so it takes the same shape as
         // the displayed names.
         virtTransactionPreferencesForm
               .appendComboBox( DEFAULT_DISPATCH_STRATEGY_LABEL, getDispatchStrategies() )
               .setSelectedItem( format( MockOperationDispatchStyleConfig.Enum
                     .forString( ApplicationEnvironment.getSettings()
                           .getString( DEFAULT_DISPATCH_STRATEGY, MockOperationDispatchStyleConfig.SEQUENCE.toString() ) ) ) );

         // Uses the same 14-point regular font as the other section headings, but without their
         // border spacing.
         JLabel conditionalMatchLabel = new JLabel( "Conditional Match" );
         conditionalMatchLabel.setFont( GlobalStyles.Fonts.createRegular( 14 ) );
         virtTransactionPreferencesForm.append( conditionalMatchLabel );

         // These check boxes are seeded from the application-wide settings rather than from a
         // Settings argument, and each is false when nothing is stored.
         virtTransactionPreferencesForm.appendCheckBox( PROPERTY_EXPANSION, ENABLE_CONDITIONAL_MATCH_PROPERTY_EXPANSION,
               ApplicationEnvironment.getSettings().getBoolean( CONDITIONAL_MATCH_PROPERTY_EXPANSION, false ) );
         virtTransactionPreferencesForm.appendCheckBox( DATES_PROPERTY_EXPANSION, ENABLE_DATES_PROPERTY_EXPANSION,
               ApplicationEnvironment.getSettings().getBoolean( CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION, false ) );
         // Its fallback, unlike the other check boxes, comes from a system property; see
         // isDefaultResponsePerSignatureEnabled.
         virtTransactionPreferencesForm
               .appendCheckBox( DEFAULT_RESPONSE_PER_SIGNATURE_LABEL, ENABLE_DEFAULT_RESPONSE_PER_SIGNATURE,
                     isDefaultResponsePerSignatureEnabled() );

         virtTransactionPreferencesForm.append( createImportSettingsLabel() );
         virtTransactionPreferencesForm.append( createImportSettingsDescriptionLabel() );

         virtTransactionPreferencesForm
               .appendCheckBox( IGNORE_HEADERS_DESCRIPTION, IGNORE_HEADERS_LABEL,
                     ApplicationEnvironment.getSettings().getBoolean( IGNORE_HEADERS, false ) );
         virtTransactionPreferencesForm
               .appendCheckBox( IGNORE_NULL_PARAMETERS_DESCRIPTION, IGNORE_NULL_PARAMETERS_LABEL,
                     ApplicationEnvironment.getSettings().getBoolean( IGNORE_NULL_PARAMETERS, false ) );
         virtTransactionPreferencesForm.appendCheckBox( IGNORE_EMPTY_OBJECTS_DESCRIPTION, IGNORE_EMPTY_OBJECTS_LABEL,
               ApplicationEnvironment.getSettings().getBoolean( IGNORE_EMPTY_OBJECTS, false ) );
         virtTransactionPreferencesForm.appendCheckBox( IGNORE_EMPTY_ARRAYS_DESCRIPTION, IGNORE_EMPTY_ARRAYS_LABEL,
               ApplicationEnvironment.getSettings().getBoolean( IGNORE_EMPTY_ARRAYS, false ) );
         virtTransactionPreferencesForm.appendCheckBox( IGNORE_EMPTY_STRINGS_DESCRIPTION, IGNORE_EMPTY_STRINGS_LABEL,
               ApplicationEnvironment.getSettings().getBoolean( IGNORE_EMPTY_STRINGS, false ) );

         // Heading for the property-expansion value-type section; its three check boxes and the
         // date-format field follow it.
         virtTransactionPreferencesForm.append( createPropertyExpansionFormatLabel() );
         virtTransactionPreferencesForm.appendCheckBox( ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION,
               ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_LABEL,
               ApplicationEnvironment.getSettings().getBoolean( ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION, false ) );
         virtTransactionPreferencesForm.appendCheckBox( ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_DESCRIPTION,
               ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_LABEL,
               ApplicationEnvironment.getSettings().getBoolean( ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION, false ) );
         virtTransactionPreferencesForm.appendCheckBox( ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION,
               ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_LABEL,
               ApplicationEnvironment.getSettings().getBoolean( ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION, false ) );

         // Empty when the system property is unset or does not parse as a date pattern.
         Optional<String> magicDatesVmOptionsFormat = getMagicDateFormatFromVMOptions();

         // With a valid system-property pattern, the field's text notes the VM options source and
         // the field is disabled, so the stored format cannot be edited here. Otherwise the field
         // stays editable and its text names the default format. The lookup runs twice, once for
         // the text and once for the enabled state, and gives the same result both times.
         virtTransactionPreferencesForm
               .appendTextField( ENABLE_DATE_FORMAT, magicDatesVmOptionsFormat
                     .map( format -> MAGIC_DATES_FORMAT_FROM_VM_OPTIONS )
                     .orElse( DEFAULT_DATE_FORMAT_TOOLTIP ) )
               .setEnabled( getMagicDateFormatFromVMOptions().isEmpty() );
      }
      return virtTransactionPreferencesForm;
   }

   /**
    * Styled like the import heading: 14-point regular font, with 2 pixels of space above and 5
    * below.
    */
   private JLabel createPropertyExpansionFormatLabel()
   {
      JLabel label = new JLabel( PROPERTY_EXPANSION_FORMAT_LABEL );
      label.setBorder( new EmptyBorder( 2, 0, 5, 0 ) );
      label.setFont( GlobalStyles.Fonts.createRegular( 14 ) );
      return label;
   }

   private JLabel createImportSettingsLabel()
   {
      JLabel label = new JLabel( IMPORT_SETTINGS_LABEL );
      label.setBorder( new EmptyBorder( 2, 0, 5, 0 ) );
      label.setFont( GlobalStyles.Fonts.createRegular( 14 ) );

      return label;
   }

   /**
    * Keeps the label's current font family and size and derives an italic version of it.
    */
   private JLabel createImportSettingsDescriptionLabel()
   {
      JLabel label = new JLabel( IMPORT_SETTINGS_DESCRIPTION_LABEL );
      Font font = label.getFont();
      label.setFont( font.deriveFont( Font.ITALIC ) );
      return label;
   }

   /**
    * Calls getForm first so the form exists, then overwrites its fields from the given settings.
    * This replaces the initial values getForm took from the application-wide settings.
    */
   @Override
   public void setFormValues( Settings settings )
   {
      getForm().setValues( getValues( settings ) );
   }

   /**
    * Collects the current field values, keyed by caption, and hands them to storeValues to write
    * into the given settings.
    */
   @Override
   public void getFormValues( Settings settings )
   {
      StringToStringMap values = new StringToStringMap();
      getForm().getValues( values );

      storeValues( values, settings );
   }

   /**
    * Copies each caption-keyed form value into its prefixed settings key as a raw string. No
    * parsing or range checking happens, so a non-numeric limit is stored exactly as typed. This
    * must stay the exact mirror of getValues.
    */
   @Override
   public void storeValues( StringToStringMap values, Settings settings )
   {
      settings.setString( LIMIT, values.get( FIELD_LOGS_TO_KEEP ) );
      settings.setString( CONDITIONAL_MATCH_PROPERTY_EXPANSION, values.get( PROPERTY_EXPANSION ) );
      settings.setString( DEFAULT_RESPONSE_PER_SIGNATURE, values.get( DEFAULT_RESPONSE_PER_SIGNATURE_LABEL ) );
      settings.setString( DEFAULT_DISPATCH_STRATEGY, values.get( DEFAULT_DISPATCH_STRATEGY_LABEL ) );
      settings.setString( CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION, values.get( DATES_PROPERTY_EXPANSION ) );
      // Stores the field text, but getValues and getForm still prefer a valid system-property
      // pattern over this stored value.
      settings.setString( DATE_FORMAT, values.get( ENABLE_DATE_FORMAT ) );
      settings.setString( IGNORE_HEADERS, values.get( IGNORE_HEADERS_DESCRIPTION ) );
      settings.setString( IGNORE_NULL_PARAMETERS, values.get( IGNORE_NULL_PARAMETERS_DESCRIPTION ) );
      settings.setString( IGNORE_EMPTY_OBJECTS, values.get( IGNORE_EMPTY_OBJECTS_DESCRIPTION ) );
      settings.setString( IGNORE_EMPTY_ARRAYS, values.get( IGNORE_EMPTY_ARRAYS_DESCRIPTION ) );
      settings.setString( IGNORE_EMPTY_STRINGS, values.get( IGNORE_EMPTY_STRINGS_DESCRIPTION ) );
      settings.setString( ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION,
            values.get( ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION ) );
      settings.setString( ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION,
            values.get( ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_DESCRIPTION ) );
      settings.setString( ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION,
            values.get( ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION ) );
   }

   /**
    * Builds the caption-keyed map that the form displays. The limit defaults to 25, booleans
    * become "true" or "false", and the dispatch strategy is the raw stored string, or SEQUENCE's
    * string when none is stored.
    */
   @Override
   public StringToStringMap getValues( Settings settings )
   {
      StringToStringMap result = new StringToStringMap();
      result.put( FIELD_LOGS_TO_KEEP, String.valueOf( settings.getLong( LIMIT, DEFAULT_LIMIT ) ) );
      result.put( PROPERTY_EXPANSION,
            String.valueOf( settings.getBoolean( CONDITIONAL_MATCH_PROPERTY_EXPANSION, false ) ) );
      result.put( DEFAULT_RESPONSE_PER_SIGNATURE_LABEL,
            String.valueOf( settings.getBoolean( DEFAULT_RESPONSE_PER_SIGNATURE, false ) ) );
      result.put( DEFAULT_DISPATCH_STRATEGY_LABEL,
            settings.getString( DEFAULT_DISPATCH_STRATEGY, MockOperationDispatchStyleConfig.SEQUENCE.toString() ) );
      result.put( DATES_PROPERTY_EXPANSION,
            String.valueOf( settings.getBoolean( CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION, false ) ) );
      // Unlike the other entries, ignores the settings argument; getMagicDateFormat reads the
      // system property and then the application-wide settings.
      result.put( ENABLE_DATE_FORMAT, getMagicDateFormat() );
      result.put( IGNORE_HEADERS_DESCRIPTION,
            String.valueOf( settings.getBoolean( IGNORE_HEADERS, false ) ) );
      result.put( IGNORE_NULL_PARAMETERS_DESCRIPTION,
            String.valueOf( settings.getBoolean( IGNORE_NULL_PARAMETERS, false ) ) );
      result.put( IGNORE_EMPTY_OBJECTS_DESCRIPTION,
            String.valueOf( settings.getBoolean( IGNORE_EMPTY_OBJECTS, false ) ) );
      result.put( IGNORE_EMPTY_ARRAYS_DESCRIPTION,
            String.valueOf( settings.getBoolean( IGNORE_EMPTY_ARRAYS, false ) ) );
      result.put( IGNORE_EMPTY_STRINGS_DESCRIPTION,
            String.valueOf( settings.getBoolean( IGNORE_EMPTY_STRINGS, false ) ) );
      result.put( ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION,
            String.valueOf( settings.getBoolean( ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION, false ) ) );
      result.put( ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION_DESCRIPTION,
            String.valueOf( settings.getBoolean( ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION, false ) ) );
      result.put( ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION_DESCRIPTION,
            String.valueOf( settings.getBoolean( ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION, false ) ) );
      return result;
   }

   @Override
   public String getTitle()
   {
      return title;
   }

   @Override
   public String getGroup()
   {
      return group;
   }

   /**
    * Maps each dispatch style to its display name. The loop runs from 1 to table.lastInt()
    * inclusive, so it expects the enum table to number its values consecutively from 1. As a
    * HashMap, the result does not keep the loop order.
    */
   private Map<MockOperationDispatchStyleConfig.Enum, String> getDispatchStrategies()
   {
      Map<MockOperationDispatchStyleConfig.Enum, String> dispatchStrategies = new HashMap<>();
      for( int i = 1; i <= MockOperationDispatchStyleConfig.Enum.table.lastInt(); i++ )
      {
         MockOperationDispatchStyleConfig.Enum currentEnum = MockOperationDispatchStyleConfig.Enum.forInt( i );
         dispatchStrategies.put( currentEnum, format( currentEnum ) );
      }
      return dispatchStrategies;
   }

   /**
    * Splits the enum's string at underscores, passes each part to StringUtils.capitalize and joins
    * the results with single spaces. A value with three underscore-separated parts therefore
    * yields three capitalized words. The empty-string fallback applies only if the split yields no
    * parts.
    */
   private String format( MockOperationDispatchStyleConfig.Enum enumValue )
   {
      return Arrays.stream( enumValue.toString().split( "_" ) )
            .map( StringUtils::capitalize )
            .reduce( ( s1, s2 ) -> s1 + " " + s2 )
            .orElse( "" );
   }

   /**
    * A stored setting wins. When it is absent, the fallback is the system property of the same
    * suffix name, which counts as true only when it equals "true" ignoring case; an unset property
    * gives false.
    */
   private boolean isDefaultResponsePerSignatureEnabled()
   {
      return ApplicationEnvironment.getSettings()
            .getBoolean( DEFAULT_RESPONSE_PER_SIGNATURE, Boolean
                  .parseBoolean( System.getProperty( DEFAULT_RESPONSE_PER_SIGNATURE_PROPERTY ) ) );
   }

   /**
    * Precedence is a parseable system-property pattern first, then the stored DATE_FORMAT, then
    * "dd-MM-yyyy". Building a SimpleDateFormat checks the pattern, and toPattern returns it; e.g.
    * -DmagicDatesFormat=yyyy/MM/dd yields "yyyy/MM/dd".
    */
   private String getMagicDateFormat()
   {
      try
      {
         return Optional
               .ofNullable( System.getProperty( MAGIC_DATE_FORMAT_STRATEGY ) )
               .map( SimpleDateFormat::new )
               .map( SimpleDateFormat::toPattern )
               .orElseGet( () -> ApplicationEnvironment.getSettings().getString( DATE_FORMAT, DEFAULT_DATE_FORMAT ) );
      }
      catch( IllegalArgumentException e )
      {
         // An invalid pattern makes the SimpleDateFormat constructor throw
         // IllegalArgumentException. The stored format is used instead, and both the rejected
         // value and the fallback are logged.
         String settingsDateFormat = ApplicationEnvironment.getSettings().getString( DATE_FORMAT, DEFAULT_DATE_FORMAT );
         log.warn( "Provided VMOption format could not be parsed as valid date format: {}",
               System.getProperty( MAGIC_DATE_FORMAT_STRATEGY ) );
         log.warn( "Using date format from settings: {}", settingsDateFormat );
         return settingsDateFormat;
      }
   }

   /**
    * Checks the pattern the same way as getMagicDateFormat but reports only the override: the
    * pattern when the property is set and valid, empty otherwise. Because it catches any
    * RuntimeException, an invalid pattern leaves the date field enabled and editable.
    */
   private Optional<String> getMagicDateFormatFromVMOptions()
   {
      try
      {
         return Optional
               .ofNullable( System.getProperty( MAGIC_DATE_FORMAT_STRATEGY ) )
               .map( SimpleDateFormat::new )
               .map( SimpleDateFormat::toPattern );
      }
      catch( RuntimeException e )
      {
         return Optional.empty();
      }
   }
}
