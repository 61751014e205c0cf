<?php
// Emails the fields of the form that posts to this script.
$body = print_r($_POST, true);

_AERDEFS_

echo "Thank you, your details have been sent.";
?>
